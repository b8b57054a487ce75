package com.valnetra.musicplayer.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.ui.equalizer.SettingsFragment;

/**
 * Shows SettingsFragment under a Toolbar. BaseActivity applies the chosen theme, so the restart
 * SettingsFragment makes after a theme change shows this screen in the new theme.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // SettingsFragment is a framework PreferenceFragment, so it goes through the framework
        // fragment manager. After recreation that manager restores it.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment())
                    .commit();
    }
}
