/*
 * Shows the settings screen by placing a SettingsFragment in the frameLayoutSetting container of
 * its layout.
 */
package com.zenvano.linternatablet;

import android.os.Bundle;
import android.preference.SwitchPreference;

import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {

    private ManejadorPreferencias manejadorPreferencias;
    private SwitchPreference startedOn;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setTitle(getText(R.string.setting_activity_title));

        if (findViewById(R.id.frameLayoutSetting) != null) {

            // On recreation the fragment manager restores the fragment already added, so adding
            // another would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            getFragmentManager().beginTransaction().add(R.id.frameLayoutSetting, new SettingsFragment()).commit();
        }
    }

}
