/*
 * Exposes the cached settings and applies the chosen theme to activities. getInstance creates the
 * shared object and loads it from preferences on the first call only, and reset discards it and
 * loads it again. onPreferenceChanged copies a changed value from the given SharedPreferences into
 * the app's preferences file, updates the matching field and reports most changes to
 * AnalyticsTracker. applyTheme and applyPlayerTheme map the theme string to style resources.
 */
package com.valnetra.musicplayer.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.database.MusicDatabaseSchema;
import com.valnetra.musicplayer.database.PreferencesHelper;

/**
 * Process-wide cache of the player settings held in the "com.valnetra.musicplayer.preferences" file.
 * The values are loaded once and afterwards kept current by onPreferenceChanged.
 */
public class ThemeManager implements MusicDatabaseSchema {

    /**
     * These starting values remain when loadSettings receives a null context.
     */
    private boolean playAgain = false;
    private boolean downloadMusicInfo;
    /**
     * "0" matches no theme case, so the apply methods leave the activity's theme unchanged.
     */
    private String theme = "0";
    private static ThemeManager instance = null;

    private ThemeManager() {}

    /**
     * Synchronized so concurrent first calls cannot create two instances. The context of the first
     * call decides the loaded values.
     */
    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager();
            instance.loadSettings(context);
        }
        return instance;
    }

    /**
     * Not synchronized; clears the instance and rebuilds it at once from the given context.
     */
    public static void reset(Context context) {
        instance = null;
        ThemeManager.getInstance(context);
    }

    /**
     * Missing boolean keys read as false, the helper's default. A missing theme falls back to "0".
     */
    private void loadSettings(Context context) {

        if (context != null) {
            playAgain = PreferencesHelper.getBoolean(context, "preference_playagain_playback",
                    "com.valnetra.musicplayer.preferences");
            downloadMusicInfo = PreferencesHelper.getBoolean(context, "preference_download_musicinfo",
                    "com.valnetra.musicplayer.preferences");
            theme = PreferencesHelper.getString(context, "preference_player_theme",
                    "com.valnetra.musicplayer.preferences");
            if (theme == null) theme = "0";
        }
    }

    /**
     * Load new preference value and send data to analytics.
     *
     * @param activity the activity to send analytics data.
     * @param key      preference key string.
     * @param prefs    the shared preference object.
     */
    public void onPreferenceChanged(Activity activity, String key, SharedPreferences prefs) {
        // The key must not be null, since a switch on a null String throws. When a key is absent
        // from prefs, the booleans default to true here, while loadSettings defaults them to
        // false. Analytics labels are "true" or "false", or the theme string. Unknown keys are
        // ignored.
        switch (key) {
            case "preference_download_musicinfo":
                downloadMusicInfo = prefs.getBoolean(key, true);
                PreferencesHelper.putBoolean(activity.getApplicationContext(), key, downloadMusicInfo,
                        "com.valnetra.musicplayer.preferences");
                AnalyticsTracker.getInstance(activity).sendEventWithLabel(
                                        AnalyticsTracker.CATEGORY_PREFERENCES, key, String.valueOf(downloadMusicInfo));
                break;
            case "preference_playagain_playback":
                playAgain = prefs.getBoolean(key, true);
                PreferencesHelper.putBoolean(activity.getApplicationContext(), key, playAgain,
                        "com.valnetra.musicplayer.preferences");
                AnalyticsTracker.getInstance(activity).sendEventWithLabel(
                                        AnalyticsTracker.CATEGORY_PREFERENCES, key, String.valueOf(playAgain));
                break;
            // The tab set is copied into the app's preferences file only. No field caches it and
            // no analytics event is sent.
            case "preference_music_lib_tabs":
                PreferencesHelper.putStringSet(activity.getApplicationContext(), key,
                        prefs.getStringSet(key, null), "com.valnetra.musicplayer.preferences");
                break;
            case "preference_player_theme":
                theme = prefs.getString(key, "0");
                PreferencesHelper.putString(activity.getApplicationContext(), key, theme,
                        "com.valnetra.musicplayer.preferences");
                AnalyticsTracker.getInstance(activity).sendEventWithLabel(
                                        AnalyticsTracker.CATEGORY_PREFERENCES, key, theme);
                break;
        }
    }

    public boolean isPlayAgain() {
        return playAgain;
    }

    public String getTheme() {
        return theme;
    }

    /**
     * Only the four named themes set a style; any other value, including "0", leaves the current
     * theme in place. setTheme only affects views created after it is called.
     */
    public synchronized void applyTheme(Context activity) {
        switch (theme) {
            case "deep_purple":
                activity.setTheme(R.style.AppTheme_Red);
                break;
            case "cool_blue":
                activity.setTheme(R.style.AppTheme_Blue);
                break;
            case "pink":
                activity.setTheme(R.style.AppTheme_Pink);
                break;
            case "green":
                activity.setTheme(R.style.AppTheme_Green);
                break;
        }
    }

    /**
     * Same theme keys as applyTheme, mapped to the NoActionBarPlay style variants.
     */
    public synchronized void applyPlayerTheme(Context activity) {

        switch (theme) {
            case "deep_purple":
                activity.setTheme(R.style.AppTheme_NoActionBarPlay_Red);
                break;
            case "cool_blue":
                activity.setTheme(R.style.AppTheme_NoActionBarPlay_Blue);
                break;
            case "pink":
                activity.setTheme(R.style.AppTheme_NoActionBarPlay_Pink);
                break;
            case "green":
                activity.setTheme(R.style.AppTheme_NoActionBarPlay_Green);
                break;
        }
    }
}
