package com.zenlator.urdunews.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenlator.urdunews.R;

/**
 * Preferences: light theme and oldest first. HomeActivity applies a changed theme when it resumes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference writes its value as soon as it changes, so there is no separate save
        // step.
        addPreferencesFromResource(R.xml.settings);
    }
}
