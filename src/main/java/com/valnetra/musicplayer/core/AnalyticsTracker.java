package com.valnetra.musicplayer.core;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnetra.musicplayer.MusicApplication;

/**
 * Process-wide singleton that sends screen names and events through the tracker supplied by
 * MusicApplication.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;
    private Tracker tracker = null;
    private Activity activity = null;

    private AnalyticsTracker() {
    }

    /**
     * Get a static instance of the Tracker.
     *
     * @param activity the current activity of the caller.
     * @return a new or existing instance of AnalyticsTracker.
     */
    public static AnalyticsTracker getInstance(Activity activity) {

        // The tracker is fetched and configured only on the first call. Later calls reuse it.
        if (instance == null) {
            instance = new AnalyticsTracker();

            // Obtain the shared Tracker instance.
            MusicApplication application = (MusicApplication) activity.getApplication();
            instance.tracker = application.getTracker();

            instance.tracker.enableExceptionReporting(true);
        }
        // The activity is replaced on every call, so the screen name sent with each event belongs
        // to the most recent caller.
        instance.activity = activity;

        return instance;
    }

    public void sendEvent(String category, String action) {
        sendEventWithLabel(category, action, null);
    }

    /**
     * Tracks an event.
     * @param category the event category.
     * @param action the event action.
     * @param info some text based on action that may provide additional info,
     *             optional parameter, e.g. action = PERMISSION, info = "PERMISSION_GRANTED".
     */
    public void sendEventWithLabel(String category, String action, String info) {

        // The screen name is sent before every event, so each event follows a screen record.
        tracker.setScreenName("Screen: " + activity.getLocalClassName());

        // build and send an event with label (optional)
        if (info != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(info)
                    .build());
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }
    }

    /**
     * Package-private because ThemeManager, in this package, is its only shown user.
     */
    static String CATEGORY_PREFERENCES = "Preferences";
    public static String CATEGORY_MUSIC = "Music";
    public static String CATEGORY_PLAYLIST = "Playlist";
    public static String CATEGORY_SONG = "Song";
    public static String CATEGORY_PERMISSIONS = "Permissions";
    public static String CATEGORY_AUTHORITY = "Authority";

    public static String LABEL_GRANTED = "Granted";
    public static String LABEL_REFUSE = "Refuse";
    public static String LABEL_ARTWORK_DOWNLOADED = "Artwork downloaded";
    public static String LABEL_SONG_NOT_FOUND = "Song not fount";
    public static String LABEL_NEW_CREATED = "New created";
    public static String LABEL_EXISTING = "Existing";
    public static String LABEL_SUCCESSFUL = "Successful";
    public static String LABEL_FAILED = "Failed";
}
