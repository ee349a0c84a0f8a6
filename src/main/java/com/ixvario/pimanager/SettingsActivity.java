package com.ixvario.pimanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the "auto-refresh" interval (milliseconds as a string, "-1" for off) in the default
 * shared preferences, which the dashboard follows.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
