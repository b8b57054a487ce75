package com.valnetra.musicplayer.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnetra.musicplayer.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CommonUtils {

    public static String formatSampleRate(int sampleRate) {
        String result;

        if (sampleRate >= 1000000) {
            result = String.valueOf(sampleRate / 1000 / 1000) + "kHz";
        } else {
            result = String.valueOf(sampleRate / 1000) + "Hz";
        }

        return result;
    }

    /**
     * Formats duration in milliseconds into an hour-minute-second showtime.
     * @param duration the duration in milliseconds.
     * @return an hour-minute-second showtime.
     */
    public static String formatDuration(long duration) {
        // Hours are shown from 60 minutes on. For example, 3,725,000 ms gives "01:02:05" and
        // 125,000 ms gives "02:05". Formatting with Locale.US keeps the digits ASCII.
        String durationText;

        if (TimeUnit.MILLISECONDS.toMinutes(duration) >= 60) {
            durationText = String.format(Locale.US, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            durationText = String.format(Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        }

        return durationText;
    }

    /**
     * Removes the files directly inside a directory, then the file or directory itself.
     * @param fileOrDirectory the file or directory to delete.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        // Only one level is emptied, and the results of the delete() calls are not checked.
        if (fileOrDirectory.exists()) {

            // listFiles returns null for a plain file, so a single file skips the loop and is
            // deleted directly.
            File[] listFiles = fileOrDirectory.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    child.delete();
                }
            }

            fileOrDirectory.delete();
        }

    }

    /**
     * Is Network Connected
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // False when there is no active network at all.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getThemeColor(Context context) {

        // The default colour applies to theme "0" and to any name not listed.
        int result = R.color.deep_orange;
        switch (ThemeManager.getInstance(context).getTheme()) {
            case "deep_purple":
                result = R.color.purple;
                break;
            case "cool_blue":
                result = R.color.cool_black;
                break;
            case "pink":
                result = R.color.pink;
                break;
            case "green":
                result = R.color.green;
                break;
        }

        return result;
    }
}
