/*
 * Builds and posts a media-style playback notification for one song. One shared instance from
 * getInstance keeps the NotificationManager and the last Notification built, so build must run
 * before show or getNotification return anything useful. The three buttons each carry a
 * PendingIntent that starts PlayMusicService with its own action string, and tapping the
 * notification body opens MainActivity.
 */
package com.valnetra.musicplayer.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.services.PlayMusicService;
import com.valnetra.musicplayer.ui.activities.MainActivity;

public class PlaybackNotifier {

    private static PlaybackNotifier instance = null;
    private Notification notification;
    private NotificationManager notificationManager;

    private PlaybackNotifier() {
    }


    /**
     * All three buttons use request code 1001 and flags 0. PendingIntent matching compares the
     * intent action, so each action string still gets its own PendingIntent.
     */
    private PendingIntent getServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, PlayMusicService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 1001,
                intent, 0);
    }

    /**
     * Uses the song's artwork file when a path is given, otherwise the bundled notification art.
     * BitmapFactory.decodeFile returns null for a file it cannot decode, and the large icon is
     * then null.
     */
    private Bitmap decodeArtwork(String path, Context context) {

        Bitmap decodedArt;
        if (!TextUtils.isEmpty(path)) {
            decodedArt = BitmapFactory.decodeFile(path);
        } else {
            decodedArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_art);
        }

        return decodedArt;
    }

    public static PlaybackNotifier getInstance() {
        if (instance == null) instance = new PlaybackNotifier();
        return instance;
    }

    /**
     * The NotificationManager is looked up on the first call only and reused afterwards. Returning
     * this lets callers chain build(...).show().
     */
    public PlaybackNotifier build(Context context, Song song, int state) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The compact view shows actions 0, 1 and 2, which are previous, play/pause and next in
        // the order they are added. A state of 11 gives the middle button the Play icon and label;
        // any other state gives Pause. Either way it sends the same play action. String.valueOf
        // turns a null title or artist into the text "null" rather than passing null.
        notification = new NotificationCompat.Builder(context)
                .setVisibility(Notification.VISIBILITY_PUBLIC) // show notification to locked screen.
                .setSmallIcon(R.drawable.ic_music_note_24dp)
                .setLargeIcon(decodeArtwork(song.artworkPath, context))
                .setTicker(String.valueOf(song.title))
                .addAction(R.drawable.ic_skip_previous_black, "Previous",
                        getServiceIntent(context, "com.valnetra.musicplayer.playmusicservice.rewind"))
                .addAction((state == 11 ? R.drawable.ic_play_arrow_black
                        : R.drawable.ic_pause_black), (state == 11 ? "Play" : "Pause"),
                        getServiceIntent(context, "com.valnetra.musicplayer.playmusicservice.play"))
                .addAction(R.drawable.ic_skip_next_black, "Next",
                        getServiceIntent(context, "com.valnetra.musicplayer.playmusicservice.forward"))
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .setContentTitle(String.valueOf(song.title))
                .setContentText(String.valueOf(song.artist))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setColor(Color.parseColor("#616161"))
                .build();

        return this;
    }

    /**
     * Does nothing until build has run. The fixed id 1001 makes each call replace the
     * notification already shown.
     */
    public void show() {
        if (notification != null) {
            notificationManager.notify(1001, notification);
        }
    }

    /**
     * Null until build has run; after that, the notification from the most recent build.
     */
    public Notification getNotification() {
        return notification;
    }
}
