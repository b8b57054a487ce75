/*
 * Reads the player's stored settings through PreferencesHelper. Equalizer, preset, bass and
 * library-tab values come from "com.valnetra.musicplayer.preferences", and the current song comes
 * from "com.valnetra.musicplayer.sharepreference".
 */
package com.valnetra.musicplayer.core;

import android.content.Context;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetra.musicplayer.database.PreferencesHelper;

public class PlayerPreferences {

    public static boolean isEqualizerEnabled(Context context) {
        return PreferencesHelper.getBoolean(context, "audio_effect_equalizer_state",
                "com.valnetra.musicplayer.preferences");
    }

    /**
     * A missing key gives the helper default of -1, which stays -1 after the cast to short.
     */
    public static short getActivePreset(Context context) {
        return (short) PreferencesHelper.getInt(context, "audio_effect_active_preset",
                "com.valnetra.musicplayer.preferences");
    }

    public static short getBassStrength(Context context) {
        return (short) PreferencesHelper.getInt(context, "audio_effect_strength_bass",
                "com.valnetra.musicplayer.preferences");
    }

    /**
     * Returns {songId, songIndex, playListType, groupId}, parsed from a JSON object whose fields
     * hold numbers as strings. The result is null when nothing is stored or a field is absent. A
     * field that is not a number throws NumberFormatException, which is not caught here.
     */
    public static long[] getCurrentSong(Context context) {
        long[] result = null;
        String songBundledData = PreferencesHelper.getString(context, "com.valnetra.musicplayer.currentsong",
                "com.valnetra.musicplayer.sharepreference");
        if (songBundledData != null) {
            try {
                JSONObject objectSong = new JSONObject(songBundledData);
                //parse state and song
                result = new long[]{
                        Long.parseLong(objectSong.getString("songId")),
                        Long.parseLong(objectSong.getString("songIndex")),
                        Long.parseLong(objectSong.getString("playListType")),
                        Long.parseLong(objectSong.getString("groupId"))};
            } catch (JSONException e) {
                Logger.debug("PreferencesUtils", e.getMessage());
            }
        }

        return result;
    }

    /**
     * Null when the set was never stored.
     */
    public static Set<String> getMusicLibTabs(Context context) {
        return PreferencesHelper.getStringSet(context, "preference_music_lib_tabs",
                "com.valnetra.musicplayer.preferences");
    }
}
