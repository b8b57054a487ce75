/*
 * Shows the preference screen from R.xml.preferences and reacts to two clickable entries and to
 * changes in stored settings. Clearing downloads deletes the app's external pictures folder and
 * calls clearAllTables on the database helper. Clearing preferences wipes the named preference
 * file and the stores behind two entries, resets the theme and restarts the activity. While
 * resumed, the fragment passes every preference change to ThemeManager and restarts the activity
 * when the theme setting changes.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.CommonUtils;
import com.valnetra.musicplayer.core.ThemeManager;
import com.valnetra.musicplayer.database.MusicDatabaseHelper;
import com.valnetra.musicplayer.database.MusicDatabaseSchema;
import com.valnetra.musicplayer.database.PreferencesHelper;

import java.io.File;

/**
 * It is used to set user preferences
 * <li> Change Theme
 * <li> Clearing album artworks and preferences
 */
public class SettingsFragment
        extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
         Preference.OnPreferenceClickListener,
        MusicDatabaseSchema {

    /**
     * Clears the stored preferences, resets the theme and restarts the activity
     */
    private void resetApp() {

        // Each Preference reports the store it saves to, so clearing the stores of both keys
        // covers them whether they share one store or not.
        SharedPreferences prefs = findPreference("preference_playagain_playback")
                .getSharedPreferences();
        clearPreferences(prefs);

        prefs = findPreference("preference_music_lib_tabs").getSharedPreferences();
        clearPreferences(prefs);

        ThemeManager.reset(getActivity());

        // Starting the same intent and then finishing rebuilds the activity with the reset
        // settings and theme.
        Intent i = getActivity().getIntent();
        getActivity().startActivity(i);
        getActivity().finish();
    }

    private void clearPreferences(SharedPreferences pref) {
        // A null store is skipped.
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            edit.clear();
            // apply writes the cleared store in the background and does not block the UI thread.
            edit.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Only these two entries get click handling, and onPreferenceClick treats any key other
        // than the download key as a request to clear preferences.
        findPreference("preference_clear_download").setOnPreferenceClickListener(this);
        findPreference("preference_clear_preference").setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed in onPause and added again in onResume, so changes are handled
        // only while the screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any key other than preference_clear_download falls through to clearing preferences.
        if (preference.getKey().equals("preference_clear_download")) {
            File artworkDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            CommonUtils.deleteRecursive(artworkDir);
            MusicDatabaseHelper.getInstance(getActivity()).clearAllTables();

            Toast.makeText(getActivity(), R.string.toast_clear_artwork, Toast.LENGTH_LONG).show();
        } else {
            PreferencesHelper.clearPreferences(getActivity(), "com.valnetra.musicplayer.preferences");
            Toast.makeText(getActivity(), R.string.toast_clear_preferences,
                    Toast.LENGTH_LONG).show();
            // The toast is shown before resetApp restarts the activity.
            resetApp();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with the unregister in onPause, so exactly one registration exists while the
        // fragment is resumed.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change is forwarded to ThemeManager first. Only a theme change restarts the
        // activity, with an extra marking that the theme changed. A clear() is reported with a
        // null key on newer platforms; resetApp reloads every setting then.
        if (key == null) return;
        ThemeManager.getInstance(null).onPreferenceChanged(getActivity(), key, sharedPreferences);
        switch (key) {
            case "preference_player_theme":
                Intent i = getActivity().getIntent();
                // The extra goes onto the current intent, so the restarted activity can tell that
                // the theme changed.
                i.putExtra("com.valnetra.musicplayer.THEME_HAS_CHANGED", true);
                getActivity().finish();
                getActivity().startActivity(i);
                break;
        }
    }
}
