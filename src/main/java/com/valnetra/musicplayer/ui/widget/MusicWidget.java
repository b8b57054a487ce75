package com.valnetra.musicplayer.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlayMusicService;

/**
 * Home-screen widget showing the current song with previous, play/pause and next buttons that
 * send the same actions to PlayMusicService as the notification does.
 */
public class MusicWidget extends AppWidgetProvider {

    private static MusicWidget instance;

    public static synchronized MusicWidget getInstance() {
        if (instance == null) instance = new MusicWidget();
        return instance;
    }

    /**
     * The three buttons share request code 0; their intents differ only in action.
     */
    private PendingIntent getServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, PlayMusicService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * The song the service holds, which is the last session's once the service has restored it:
     * the caller itself when the service redraws the widget, else the bound service.
     */
    private Song getCurrentSong(Context context) {
        PlayMusicService service = context instanceof PlayMusicService
                ? (PlayMusicService) context : MusicServiceConnector.service;
        return service != null ? service.getCurrentSong() : null;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A song already held is only drawn, in its current state, so placing a widget keeps it playing.
        if (getCurrentSong(context) != null) {
            update(MusicServiceConnector.service.isPlaying() ? "com.valnetra.musicplayer.playmusicservice.play"
                    : "com.valnetra.musicplayer.playmusicservice.pause", context);
            return;
        }
        // Else the service reloads the last session and then draws the widget through update.
        Intent intent = new Intent(context, PlayMusicService.class);
        intent.setAction("com.valnetra.musicplayer.playmusicservice.updatewidget");
        context.startService(intent);
    }

    /**
     * Redraws every placed widget. The play action shows the pause button; any other action shows
     * the play button.
     */
    public void update(String action, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);

        Song song = getCurrentSong(context);
        if (song != null) {
            views.setTextViewText(R.id.widget_title, song.title);
            views.setTextViewText(R.id.widget_artist, song.artist);
        }

        views.setImageViewResource(R.id.widget_play,
                "com.valnetra.musicplayer.playmusicservice.play".equals(action)
                        ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);

        views.setOnClickPendingIntent(R.id.widget_previous,
                getServiceIntent(context, "com.valnetra.musicplayer.playmusicservice.rewind"));
        views.setOnClickPendingIntent(R.id.widget_play,
                getServiceIntent(context, "com.valnetra.musicplayer.playmusicservice.play"));
        views.setOnClickPendingIntent(R.id.widget_next,
                getServiceIntent(context, "com.valnetra.musicplayer.playmusicservice.forward"));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MusicWidget.class)), views);
    }
}
