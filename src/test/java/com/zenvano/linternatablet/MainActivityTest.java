/*
 * Robolectric tests that drive MainActivity through its buttons, permission answers and lifecycle,
 * then read the results back from the window flags and brightness, the root layout's background
 * colour, the button drawables and the Camera parameters. Each test first sets up the fake device
 * with the static helpers, granting the camera permission and giving the camera torch mode, before
 * the activity is built, because onCreate decides whether the torch or the screen is the light.
 * The @After hook clears shared camera state between tests. The helpers are static and
 * package-visible, so SettingsTest reuses click and background.
 */
package com.zenvano.linternatablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Background the root layout shows whenever no screen light is on; tests compare against it
     * after each turn-off.
     */
    static final int DARK = Color.parseColor("#191F2F");

    @After
    public void clearCamera() {
        // ShadowCamera keeps its camera info in static state that outlives a single test, so it is
        // cleared after each one.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Must run before the activity is built; cameraWithoutTorchKeepsScreenButtonHidden shows that
     * no request is made when the permission is already held.
     */
    static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Gives Robolectric's camera torch support. */
    static void giveTorch() {
        // Configured before launch so that the camera MainActivity opens in onCreate reports torch
        // among its supported flash modes.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static int background(MainActivity activity) {
        // Reads the root layout's colour, which MainActivity paints when the screen is the light;
        // the cast assumes a plain colour drawable.
        return ((ColorDrawable) activity.findViewById(R.id.LinearLayoutName).getBackground()).getColor();
    }

    static int image(MainActivity activity, int id) {
        // Returns the resource id the button's image was created from, so icon state is checked
        // against R.drawable ids rather than bitmaps.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static WindowManager.LayoutParams window(MainActivity activity) {
        return activity.getWindow().getAttributes();
    }

    static boolean keptAwake(MainActivity activity) {
        // Both lights set FLAG_KEEP_SCREEN_ON, and the tests below show that only the last light
        // turned off clears it.
        return (window(activity).flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static String flashMode(MainActivity activity) {
        // Reads the torch state straight from the activity's camera; throws if haveCamera is null,
        // so use it only in tests that granted the permission and gave a torch.
        return activity.haveCamera.getParameters().getFlashMode();
    }

    @Test
    public void launchOpensDarkScreenAndAsksForCamera() {
        // Without the permission the activity asks for the camera and meanwhile uses the screen as
        // its light, with the screen button hidden.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(DARK, background(activity));
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(R.drawable.apagado, image(activity, R.id.btEncenderApagarLinterna));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btEncenderApagarPantalla).getVisibility());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cameraWithoutTorchKeepsScreenButtonHidden() {
        // With the permission held no request is made, yet a camera without torch mode leaves
        // haveCamera null and the screen button hidden.
        grantCamera();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(activity.haveCamera);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btEncenderApagarPantalla).getVisibility());
    }

    @Test
    public void torchButtonSwitchesTheTorch() {
        grantCamera();
        giveTorch();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btEncenderApagarPantalla).getVisibility());

        // The first click turns the torch on, keeps the screen awake and shows the lit icon, while
        // the background stays dark because the screen is not the light here.
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertTrue(keptAwake(activity));
        assertEquals(R.drawable.prendido, image(activity, R.id.btEncenderApagarLinterna));
        assertEquals(DARK, background(activity));

        // The second click reverses all three.
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        assertFalse(keptAwake(activity));
        assertEquals(R.drawable.apagado, image(activity, R.id.btEncenderApagarLinterna));
    }

    @Test
    public void withoutTorchTheScreenStandsIn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Saved to show that turning the screen light off restores the brightness found at launch
        // rather than a fixed value.
        float brightness = window(activity).screenBrightness;

        // With no camera the torch button lights the screen instead, at full brightness 1.0 on a
        // white background.
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(1.0f, window(activity).screenBrightness, 0);
        assertEquals(Color.WHITE, background(activity));
        assertTrue(keptAwake(activity));

        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(brightness, window(activity).screenBrightness, 0);
        assertEquals(DARK, background(activity));
        assertFalse(keptAwake(activity));
    }

    @Test
    public void screenButtonLightsTheScreenBesideTheTorch() {
        grantCamera();
        giveTorch();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        float brightness = window(activity).screenBrightness;

        // The screen button lights the screen on its own, and while it is on the torch button
        // shows the prendido2 icon.
        click(activity, R.id.btEncenderApagarPantalla);
        assertEquals(1.0f, window(activity).screenBrightness, 0);
        assertEquals(Color.WHITE, background(activity));
        assertEquals(R.drawable.screen_icon_on, image(activity, R.id.btEncenderApagarPantalla));
        assertEquals(R.drawable.prendido2, image(activity, R.id.btEncenderApagarLinterna));

        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(R.drawable.flash_icon_on_on, image(activity, R.id.btEncenderApagarLinterna));
        // Torch off with the screen still lit: the keep-awake flag is shared by both lights, so it
        // must stay.
        click(activity, R.id.btEncenderApagarLinterna);
        assertTrue("the screen light still holds the screen awake", keptAwake(activity));
        // Torch back on, so the next step tests the reverse case.
        click(activity, R.id.btEncenderApagarLinterna);

        // Screen off with the torch still on: brightness and background return, both icons go back
        // to their single-light forms, and the flag stays for the torch.
        click(activity, R.id.btEncenderApagarPantalla);
        assertEquals(brightness, window(activity).screenBrightness, 0);
        assertEquals(DARK, background(activity));
        assertEquals(R.drawable.screen_icon_off, image(activity, R.id.btEncenderApagarPantalla));
        assertEquals(R.drawable.prendido, image(activity, R.id.btEncenderApagarLinterna));
        assertTrue("the torch still holds the screen awake", keptAwake(activity));

        // The flag is cleared only once both lights are off.
        click(activity, R.id.btEncenderApagarLinterna);
        assertFalse(keptAwake(activity));
    }

    @Test
    public void grantedPermissionOpensTheCamera() {
        // No permission is granted, so the camera can only be opened through the permission
        // callback, called here as the system would answer the launch request.
        giveTorch();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertNotNull(activity.haveCamera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btEncenderApagarPantalla).getVisibility());
    }

    @Test
    public void deniedOrEmptyAnswerLeavesTheScreenAsTheLight() {
        giveTorch();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // A denial and then an empty answer, as when the request is cancelled, must both leave
        // haveCamera null without throwing on the empty arrays.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);

        assertNull(activity.haveCamera);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btEncenderApagarPantalla).getVisibility());
        // The torch button still works, falling back to the white screen.
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(Color.WHITE, background(activity));
    }

    @Test
    public void everyThirdTurnOffShowsTheInterstitial() {
        grantCamera();
        giveTorch();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity, R.id.btEncenderApagarPantalla);
        click(activity, R.id.btEncenderApagarPantalla);   // turn-off 1
        click(activity, R.id.btEncenderApagarLinterna);
        click(activity, R.id.btEncenderApagarLinterna);   // turn-off 2
        click(activity, R.id.btEncenderApagarPantalla);
        click(activity, R.id.btEncenderApagarPantalla);   // turn-off 3: the interstitial is up

        // While the interstitial is up a torch click is ignored and the flash stays off.
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));

        // InterstitialAd posts its close to the main looper, so onAdClosed only arrives once the
        // looper runs, and clicks work again after it.
        shadowOf(Looper.getMainLooper()).idle();         // the interstitial closes
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void pauseReleasesTheCameraOnlyWhenTheTorchIsOff() {
        grantCamera();
        giveTorch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Camera camera = activity.haveCamera;

        controller.pause();
        assertNull(activity.haveCamera);
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertNotNull(activity.haveCamera);

        camera = activity.haveCamera;
        click(activity, R.id.btEncenderApagarLinterna);
        controller.pause();
        assertSame(camera, activity.haveCamera);
        assertFalse(shadowOf(camera).isReleased());

        controller.stop().destroy();   // e.g. a rotation
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void backReleasesTheCameraAndGoesHome() {
        grantCamera();
        giveTorch();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Camera camera = activity.haveCamera;

        // Back releases the camera, finishes the activity and starts the home screen intent.
        activity.onBackPressed();

        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
