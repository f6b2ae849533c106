/*
 * Robolectric tests of the settings MainActivity applies: values are written either through
 * SettingActivity's preference fragment or directly into the default SharedPreferences, and
 * MainActivity reads them at creation or on resume. Vibration is read back from the Vibrator
 * shadow and sound from the MediaPlayer shadow. The last test covers ManejadorPreferencias, which
 * stores values in a named preference file and has its own defaults for missing keys.
 */
package com.zenvano.linternatablet;

import static com.zenvano.linternatablet.MainActivityTest.background;
import static com.zenvano.linternatablet.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Edits the default shared preferences that SettingsFragment writes; tests commit before
     * creating or resuming MainActivity so it reads the new values.
     */
    static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static long vibrated(MainActivity activity) {
        // Milliseconds of the last vibration, 0 if there was none.
        return shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
    }

    @Test
    public void settingsScreenSavesWhatTheMainScreenApplies() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The imagBtnPV button opens SettingActivity by an explicit intent, and the main activity
        // is paused as it would be when covered.
        click(main.get(), R.id.imagBtnPV);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("Settings", setting.getSupportActionBar().getTitle().toString());
        PreferenceFragment fragment =
                (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.frameLayoutSetting);
        // The screen holds four preferences; checking the vibration switch writes it at once to
        // the default shared preferences.
        assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
        ((SwitchPreference) fragment.findPreference("switch_preference_vib")).setChecked(true);

        // Resuming makes MainActivity re-read the settings, so the next torch click vibrates for
        // 50 ms.
        main.resume();
        click(main.get(), R.id.btEncenderApagarLinterna);
        assertEquals(50, vibrated(main.get()));
    }

    @Test
    public void startedOnLightsAtLaunch() {
        settings().putBoolean("switch_preference_startedOn", true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(Color.WHITE, background(activity));
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void soundAndVibrationFollowTheirSettings() {
        // Registers 100 ms of media for each sound's resource URI so the shadow player can prepare
        // and play it.
        for (int sound : new int[]{R.raw.flash_on, R.raw.screen_on_off}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://com.zenvano.linternatablet/" + sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(activity, R.id.btEncenderApagarLinterna);
        // Both settings are off by default, so there is no vibration and no sound.
        assertEquals(0, vibrated(activity));
        assertFalse(activity.mp.isPlaying());

        settings().putBoolean("switch_preference_sound", true).putBoolean("switch_preference_vib", true).commit();
        // Pausing and resuming reloads the settings.
        controller.pause().resume();
        MediaPlayer previous = activity.mp;
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(50, vibrated(activity));
        assertTrue(activity.mp.isPlaying());
        // Each click builds a new player, and the one it replaces must end in END, that is,
        // released.
        assertEquals("the replaced player is released", ShadowMediaPlayer.State.END, shadowOf(previous).getState());
        // The torch click plays flash_on; screen_on_off is registered for the screen light.
        assertEquals(R.raw.flash_on, shadowOf(activity.mp).getSourceResId());
    }

    @Test
    public void backgroundColourTakesOnlyIdsFromZeroToFifteen() {
        settings().putString("list_preference_background", "11").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(activity, R.id.btEncenderApagarLinterna);
        assertEquals(Color.parseColor("#0400ff"), background(activity));

        for (String value : new String[]{"blue", "16"}) {
            // Turning off first lets the next click light again after the settings reload.
            click(activity, R.id.btEncenderApagarLinterna);
            settings().putString("list_preference_background", value).commit();
            controller.pause().resume();
            click(activity, R.id.btEncenderApagarLinterna);
            assertEquals(value, Color.parseColor("#0400ff"), background(activity));
        }
    }

    @Test
    public void manejadorPreferenciasStoresAndRecovers() {
        // Each ManejadorPreferencias reads and writes the preference file named at construction.
        ManejadorPreferencias preferencias = new ManejadorPreferencias(RuntimeEnvironment.getApplication(), "linterna");
        preferencias.Store("lit", true);
        preferencias.Store("count", 7);

        assertTrue(preferencias.RecoverFalse("lit"));
        assertEquals(7, preferencias.RecoverInt("count"));
        // Missing keys get different defaults by method: Recover gives true, RecoverFalse false
        // and RecoverInt -1.
        assertTrue(preferencias.Recover("missing"));
        assertFalse(preferencias.RecoverFalse("missing"));
        assertEquals(-1, preferencias.RecoverInt("missing"));
        // A store with another name does not see these keys.
        assertFalse(new ManejadorPreferencias(RuntimeEnvironment.getApplication(), "other").RecoverFalse("lit"));
    }
}
