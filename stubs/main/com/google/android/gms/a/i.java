// Stand-in for Google Analytics' tracker under the short name AnalyticsTracker uses: it logs each
// hit to logcat and sends nothing anywhere.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class i {

    /** Exception reporting on or off; only logged. */
    public void c(boolean enabled) {
        Log.i("Analytics", "exception reporting " + enabled);
    }

    /** Screen name of the hits that follow. */
    public void a(String screenName) {
        Log.i("Analytics", screenName);
    }

    /** Sends one hit: here it is only logged. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", String.valueOf(hit));
    }
}
