/*
 * Lazily creates one analytics Tracker from the global_tracker XML on first request, then returns
 * that same instance; synchronized so concurrent callers share it.
 */
package com.valnetra.musicplayer;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MusicApplication extends Application {

    private Tracker tracker;

    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
