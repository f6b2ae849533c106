/*
 * Turns the device into a light: the camera flash in torch mode when one exists, or otherwise the
 * whole screen in a chosen color at full brightness. onCreate builds the buttons, asks for camera
 * permission, opens camera 0 if it is already allowed, starts the ads and reads the preferences,
 * and onResume reads them again each time. The torch button goes through processOnClick and the
 * screen button through TurnOnOffScreen. The two share flashOn, screenOn, the claims on the
 * keep-screen-on flag and one turn-off counter that triggers an interstitial. The camera is
 * released on pause while the torch is off, and reopened on resume.
 */
package com.zenvano.linternatablet;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Camera 0 while it is open and supports torch mode; OpenCamera sets it back to null when
     * there is no torch or opening throws.
     */
    public Camera haveCamera;
    /**
     * Filled by GotFlash and reused when the torch is turned on; the turn-off path reads fresh
     * parameters instead.
     */
    Camera.Parameters parametrosCamara;


    private LinearLayout linearLayout;
    private WindowManager.LayoutParams layoutParams;
    private ImageButton btEncenderApagarLinterna;

    private ImageButton btEncenderApagarPantalla;

    /**
     * Stays true even when the screen lights in place of a missing flash.
     */
    private boolean flashOn;
    private boolean screenOn;

    private boolean usoPantalla = false;
    /**
     * False only after the user denies the camera request; onBackPressed releases the camera only
     * while it is true.
     */
    private boolean brindaPermisoCamera = true;
    /**
     * Set by PidePermisoCamara and true while permission is still pending, which stops onCreate
     * from opening the camera before it is granted.
     */
    private boolean tengoQuePedirPermiso = true;
    private boolean teniaCamara = false;
    private boolean powerPressed = false;

    /**
     * Window brightness as it was at start-up, restored by ApagarPantalla.
     */
    private float nivelBrillo;

    private boolean gotFlash = false;
    /**
     * Set by onPause when it released the camera, so onResume knows to reopen it.
     */
    private boolean openCamAgain = false;
    /**
     * Each toggle holds its own claim on FLAG_KEEP_SCREEN_ON, and the flag is cleared only when
     * the other claim is gone, so turning one toggle off keeps the screen awake for the other.
     */
    private boolean screenFlagOn = false;
    private boolean flashFlagOn = false;


    /**
     * Filled by GetSettings: startedOn turns the torch on at launch, and the other two gate the
     * click sound and the vibration.
     */
    boolean startedOn;
    boolean useSound;
    boolean useVib;

    private Vibrator vibrator;

    private String colorFondo;
    private SimpleDialog simpleDialog;

    MediaPlayer mp;

    private InterstitialAd mInterstitialAd;


    /**
     * True from showing an interstitial until it closes, and torch clicks do nothing meanwhile.
     */
    private boolean adIsBusy = false;

    /**
     * Vibration length in milliseconds.
     */
    private long time = 50;
    private final String TAG = "MainActivity";
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int PREVENT_POWER_KEY = 1;
    /**
     * contador goes 0, 1, 2 over the first turn-offs. On the third it equals 2, is reset, and an
     * ad is tried, so an ad comes at most every third turn-off.
     */
    private static final int clicksForAds = 2;

    private int contador = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second launch into a task it does not root closes at once, leaving the camera and the
        // toggles to the existing instance.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        InicializoInterfaz();
        PidePermisoCamara();
        // Permission already granted opens the camera here; otherwise onRequestPermissionsResult
        // opens it once the user allows.
        if (!tengoQuePedirPermiso) {
            OpenCamera();
        } else {
            usoPantalla = true;
        }

        InicializoPublicidad();

        // Kept whenever the stored background value does not parse as a number.
        colorFondo = "#FFFFFF";
        GetSettings();
        SetupSettings();
    }


    /**
     * With startedOn set, this clicks the torch on at launch, which needs the camera opened
     * earlier in onCreate.
     */
    private void SetupSettings() {
        if (startedOn) {
            processOnClick();
        }

        mp = MediaPlayer.create(MainActivity.this, R.raw.screen_on_off);
    }

    /**
     * Runs in onCreate and again in every onResume, so changes made in SettingActivity apply on
     * return.
     */
    private void GetSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        startedOn = prefs.getBoolean("switch_preference_startedOn", false);
        useSound = prefs.getBoolean("switch_preference_sound", false);
        useVib = prefs.getBoolean("switch_preference_vib", false);
        String background = prefs.getString("list_preference_background", "0");

        // A value that is not a number leaves the current color as it is.
        try {
            ActualizarFondo(Integer.parseInt(background));
        } catch (NumberFormatException e) {}

    }

    /**
     * Must run before the camera and ad setup, which look up views in this layout.
     */
    private void InicializoInterfaz() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        screenOn = false;
        setContentView(R.layout.activity_main);
        linearLayout = findViewById(R.id.LinearLayoutName);

        ImageButton ibPreferences = findViewById(R.id.imagBtnPV);

        ibPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        btEncenderApagarPantalla = findViewById(R.id.btEncenderApagarPantalla);
        btEncenderApagarPantalla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TurnOnOffScreen();

            }
        });

        btEncenderApagarLinterna = findViewById(R.id.btEncenderApagarLinterna);
        btEncenderApagarLinterna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                processOnClick();

            }
        });

        // Stays hidden until OpenCamera finds a torch.
        btEncenderApagarPantalla.setVisibility(View.INVISIBLE);
        flashOn = false;
        btEncenderApagarLinterna.setImageResource(R.drawable.apagado);
        // The live window attributes: brightness is read here once and later changed on this same
        // object.
        layoutParams = getWindow().getAttributes();
        nivelBrillo = layoutParams.screenBrightness;
    }

    /**
     * Returns true only when a camera is open and lists FLASH_MODE_TORCH. It returns false for no
     * camera, a null mode list or no torch. On success it starts the preview, which the torch
     * later relies on.
     */
    private boolean GotFlash() {
        List<String> supportedModes;

        if (haveCamera != null) {
            parametrosCamara = haveCamera.getParameters();
            supportedModes = parametrosCamara.getSupportedFlashModes();
            if (supportedModes != null) {
                if (supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                /* Esto es para enceder la linterna de la tablet, una vez que sabemos que
                 * tiene linterna, sino no ejecuta esto */
                    haveCamera.startPreview();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops and releases the previous player before creating the next, so only one MediaPlayer is
     * held. Failures are only logged.
     */
    private void PlaySound(int sound) {
        try {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = MediaPlayer.create(MainActivity.this, sound);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The screen toggle, which gives the same sound and vibration feedback as the torch. Only
     * turning off counts toward the ad.
     */
    private void TurnOnOffScreen() {
        if (useSound) {
            PlaySound(R.raw.flash_on);
        }
        if (useVib) {
            vibrator.vibrate(time);
        }
        if (screenOn) {     //apaga
            screenFlagOn = false;
            // Leave the screen awake if the torch still holds its claim.
            if (!flashFlagOn) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            ApagarPantalla();

            screenOn = false;
            if (contador == clicksForAds) {
                contador = 0;
                MostrarAnuncio();
            } else
                contador++;
        } else {        // enciende
            screenFlagOn = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            EncenderPantalla();
            screenOn = true;
        }

    }


    /**
     * Maps the background list indices 0 to 15 to hex color strings. Any other index leaves
     * colorFondo unchanged, and the color shows on the next EncenderPantalla.
     */
    public void ActualizarFondo(int id) {
        switch (id) {
            case 0:
                colorFondo = "#FFFFFF";
                break;
            case 1:
                colorFondo = "#ff0000";
                break;
            case 2:
                colorFondo = "#ffa500";
                break;
            case 3:
                colorFondo = "#ffe000";
                break;
            case 4:
                colorFondo = "#ffeb00";
                break;
            case 5:
                colorFondo = "#fbff00";
                break;
            case 6:
                colorFondo = "#c1ff03";
                break;
            case 7:
                colorFondo = "#85ff00";
                break;
            case 8:
                colorFondo = "#00ff37";
                break;
            case 9:
                colorFondo = "#00dcff";
                break;
            case 10:
                colorFondo = "#00fff3";
                break;
            case 11:
                colorFondo = "#0400ff";
                break;
            case 12:
                colorFondo = "#9d00ff";
                break;
            case 13:
                colorFondo = "#ef00ff";
                break;
            case 14:
                colorFondo = "#ff00e0";
                break;
            case 15:
                colorFondo = "#ff039a";
                break;
        }
    }


    /**
     * requestPermissions returns at once, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public void PidePermisoCamara() {

        /** Verificamos si tenemos permiso de camara para acceder a los recursos
         * de Hardware*/
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            tengoQuePedirPermiso = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            tengoQuePedirPermiso = false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty grantResults, as from a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    brindaPermisoCamera = true;
                    OpenCamera();
                    usoPantalla = false;
                } else {
                    brindaPermisoCamera = false;
                }
                break;
        }
    }

    private void ManejoPowerManager() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Torch:Manager");
        wakeLock.setReferenceCounted(false);
        // la adquiere solo si no la tiene
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Initializes the ad SDK, loads the banner and prepares the first interstitial, so
     * MostrarAnuncio has one ready.
     */
    private void InicializoPublicidad() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Configuración mínima para mostrar el banner
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

        // After each interstitial closes, the next one is loaded and torch clicks are accepted
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next interstitial.
                requestNewInterstitial();
                adIsBusy = false;
            }

        });
        requestNewInterstitial();

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Releases any camera still held before opening camera 0 again, since opening a camera that is
     * still held throws. Without torch support the camera is released and the screen button stays
     * hidden.
     */
    private void OpenCamera() {

        try {

            if (haveCamera != null) {
                haveCamera.release();
            }

            haveCamera = Camera.open(0);
            if (GotFlash()) {
                btEncenderApagarPantalla.setVisibility(View.VISIBLE);
                gotFlash = true;
            } else {
                gotFlash = false;
                haveCamera.release();
                haveCamera = null;
            }

        } catch (Exception e) {
            // Any failure to open leaves haveCamera null, so callers fall back to the screen.
            releaseCameraAndPreview();
        }

    }

    private void releaseCameraAndPreview() {
        if (haveCamera != null) {
            haveCamera.release();
            haveCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (brindaPermisoCamera) {
            if (haveCamera != null) {
                haveCamera.release();
                haveCamera = null;
            }
        }

        finish();

        // esto me ayuda mandar el home, pero a la fuerza
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_HOME);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!flashOn) {
            releaseCameraAndPreview();
            openCamAgain = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCameraAndPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        GetSettings();
        if (openCamAgain) {
            OpenCamera();
            openCamAgain = false;
        }
    }

//  ________________________FUNCIONES VARIAS___________________________________

    private void EncenderPantalla() {
        // Full brightness, with the background set to the chosen color; the torch icon shows
        // whether the flash is also on.
        layoutParams.screenBrightness = 1.0F;
        getWindow().setAttributes(layoutParams);

        linearLayout.setBackgroundColor(Color.parseColor(colorFondo));
        if (flashOn) {
            btEncenderApagarLinterna.setImageResource(R.drawable.flash_icon_on_on);
        } else {
            btEncenderApagarLinterna.setImageResource(R.drawable.prendido2);
        }
        btEncenderApagarPantalla.setImageResource(R.drawable.screen_icon_on);

    }

    private void ApagarPantalla() {
        // Restores the start-up brightness and the default background, keeping the torch icon in
        // step with flashOn.
        layoutParams.screenBrightness = nivelBrillo;
        getWindow().setAttributes(layoutParams);

        linearLayout.setBackgroundColor(Color.parseColor(SharedDefaultValues.DEFAULT_BACKGROUND_COLOR));
        btEncenderApagarPantalla.setImageResource(R.drawable.screen_icon_off);
        if (flashOn) {
            btEncenderApagarLinterna.setImageResource(R.drawable.prendido);
        } else {
            btEncenderApagarLinterna.setImageResource(R.drawable.apagado);
        }
    }

    private void MostrarAnuncio() {
        // The counter has already been reset, so when no interstitial is loaded this chance is
        // skipped until three more turn-offs.
        if (mInterstitialAd.isLoaded()) {
            adIsBusy = true;
            mInterstitialAd.show();
        }
    }

    void MakeSound() {
        if (useSound) {
            PlaySound(R.raw.flash_on);
        }
    }

    void Vibrate() {
        if (useVib) {
            vibrator.vibrate(time);
        }
    }

    /**Ejecuta las acciones en el caso de "Click en boton flash" */
    private void processOnClick() {
        // Feedback comes before the adIsBusy check, so it also plays for clicks ignored during an
        // ad.
        MakeSound();
        Vibrate();

        if (!adIsBusy) {
            if (!flashOn) {           //flash apagado
                flashOn = true;
                flashFlagOn = true;
                // The torch's claim on keep-screen-on is taken even when the screen has to stand
                // in for the flash.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (haveCamera != null) {   //camara disponible
                    if (screenOn) {     //pantalla encendida
                        btEncenderApagarLinterna.setImageResource(R.drawable.flash_icon_on_on);
                    } else {            //pantalla apagada
                        btEncenderApagarLinterna.setImageResource(R.drawable.prendido);
                    }

                    if (gotFlash) {     //tiene flash
                        try {

                            // Uses the parameters cached by GotFlash. On failure the camera is
                            // reopened once and torch mode is tried again, and a second failure
                            // only shows a Toast.
                            parametrosCamara.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            haveCamera.setParameters(parametrosCamara);
                            haveCamera.startPreview();

                        } catch (Exception e) {

                            /** Re-abro la camara y lo intento de nuevo,
                             * si vuelve a fallar muestro un Toast */
                            OpenCamera();
                            try {

                                parametrosCamara.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                haveCamera.setParameters(parametrosCamara);
                                haveCamera.startPreview();

                            } catch (Exception ee) {

                                Toast.makeText(getApplicationContext(),
                                        "Your Camera flash is busy by another application",
                                        Toast.LENGTH_LONG).show();

                            }
                        }

                    } else {    //no tiene flash

                        // A camera without torch falls back to lighting the screen, as does no
                        // camera below, while screenOn stays false.
                        EncenderPantalla();
                        usoPantalla = true;
                    }

                } else {    //camara no disponible
                    EncenderPantalla();
                }

            } else {               //flash encendido
                flashOn = false;
                flashFlagOn = false;
                // The screen toggle keeps the screen awake if it still holds its claim.
                if (!screenFlagOn)
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


                if (screenOn) {     //pantalla encendida
                    btEncenderApagarLinterna.setImageResource(R.drawable.prendido2);
                } else {            //pantalla apagada
                    btEncenderApagarLinterna.setImageResource(R.drawable.apagado);
                }

                if (haveCamera != null) {
                    try {

                        // Reads fresh parameters and sets the flash off. A failure reopens the
                        // camera for one retry, and a second failure is ignored.
                        parametrosCamara = haveCamera.getParameters();
                        parametrosCamara.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        haveCamera.setParameters(parametrosCamara);

                    } catch (Exception e) { //re-open camera
                        OpenCamera();
                        try {
                            parametrosCamara = haveCamera.getParameters();
                            parametrosCamara.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            haveCamera.setParameters(parametrosCamara);

                        } catch (Exception ee) {
                        }
                    }
                    // The screen may have stood in for the torch before the camera opened.
                    if (!screenOn) {
                        ApagarPantalla();
                    }
                } else {
                    ApagarPantalla();
                }
                // Shares the counter with TurnOnOffScreen, so turn-offs from both buttons add up
                // toward the ad.
                if (contador == clicksForAds) {
                    contador = 0;
                    MostrarAnuncio();
                } else
                    contador++;

            }

        }
    }

}
