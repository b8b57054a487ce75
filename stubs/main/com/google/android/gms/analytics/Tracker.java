// Stand-in for Google Analytics' Tracker: it logs each hit to logcat and sends nothing anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    /** Exception reporting on or off; only logged. */
    public void enableExceptionReporting(boolean enabled) {
        Log.i("Analytics", "exception reporting " + enabled);
    }

    /** Screen name of the hits that follow. */
    public void setScreenName(String screenName) {
        Log.i("Analytics", screenName);
    }

    /** Sends one hit: here it is only logged. */
    public void send(Map<String, String> hit) {
        Log.i("Analytics", String.valueOf(hit));
    }
}
