/*
 * Static wrappers over SharedPreferences in private mode. Each call opens the named file, and
 * every write uses apply. Reads of absent keys return null for strings and sets, -1 for ints and
 * false for booleans. putAppString and the array helpers always use
 * "com.valnetra.musicplayer.sharepreference", storing arrays as one comma-joined string and
 * splitting it back on read.
 */
package com.valnetra.musicplayer.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesHelper implements MusicDatabaseSchema {

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so no
     * success result is returned.
     */
    public static void putString(Context context, String key, String value, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putAppString(Context context, String key, String value) {
        putString(context, key, value, "com.valnetra.musicplayer.sharepreference");
    }

    public static void putInt(Context context, String key, int value, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value, String name) {
        SharedPreferences preferences =  context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putStringSet(Context context, String key, Set<String> values, String name) {
        SharedPreferences preferences =  context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    public static Set<String> getStringSet(Context context, String key, String name) {
        SharedPreferences preferences =  context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getStringSet(key, null);
    }

    public static String getString(Context context, String key, String name) {
        SharedPreferences preferences =  context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * A stored -1 cannot be told apart from a missing key.
     */
    public static int getInt(Context context, String key, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getInt(key, -1);
    }

    public static boolean getBoolean(Context context, String key, String name) {
        SharedPreferences preferences =  context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Removes every key in the named file.
     */
    public static void clearPreferences(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * For example {1.5f, 2.0f} is stored as "1.5,2.0". The counter i only decides whether a comma
     * goes before a value, so the string never starts with a comma.
     */
    public static void putFloats(Context context, String key, float[] values) {
        StringBuilder listStr = new StringBuilder();
        SharedPreferences preferences = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int i = 0;
        for (float value: values) {
            if (i == 0) {
                listStr.append(value);
            } else {
                listStr.append(",").append(value);
            }
            i++;
        }
        editor.putString(key, listStr.toString());
        editor.apply();
    }

    /**
     * A missing key gives {-1, -1}. The stored string "1.5,2.0" is split on commas and parsed back
     * into {1.5f, 2.0f}.
     */
    public static float[] getFloats(Context context, String key) {
        float[] result;
        SharedPreferences preferences = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference",
                Context.MODE_PRIVATE);
        String storedStr = preferences.getString(key, null);
        if (storedStr == null) {
            result = new float[]{-1, -1};
        } else {
            String[] dataStr = storedStr.split(",");
            result = new float[dataStr.length];
            int i = 0;
            for (String data : dataStr) {
                result[i] = Float.parseFloat(data);
                i++;
            }
        }
        return result;
    }

    /**
     * Uses the same joining as putFloats: {3, 10, 7} is stored as "3,10,7".
     */
    public static void putInts(Context context, String key, int[] values) {
        StringBuilder listStr = new StringBuilder();
        SharedPreferences preferences = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int i = 0;
        for (int value: values) {
            if (i == 0) {
                listStr.append(value);
            } else {
                listStr.append(",").append(value);
            }
            i++;
        }
        editor.putString(key, listStr.toString());
        editor.apply();
    }

    /**
     * A missing key gives an empty array, unlike getFloats' {-1, -1}. The stored string "3,10,7"
     * parses back to {3, 10, 7}.
     */
    public static int[] getInts(Context context, String key) {
        int[] result;
        SharedPreferences preferences =  context.getSharedPreferences("com.valnetra.musicplayer.sharepreference",
                Context.MODE_PRIVATE);
        String storedStr = preferences.getString(key, null);
        if (storedStr == null) {
            result = new int[]{};
        } else {
            String[] dataStr = storedStr.split(",");
            result = new int[dataStr.length];
            int i = 0;
            for (String data : dataStr) {
                result[i] = Integer.parseInt(data);
                i++;
            }
        }
        return result;
    }
}
