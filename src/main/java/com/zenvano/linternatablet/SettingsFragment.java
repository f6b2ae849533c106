package com.zenvano.linternatablet;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values go to the default shared preferences, where MainActivity.GetSettings reads them.
        addPreferencesFromResource(R.xml.preferences);
    }
}
