/*
 * Keeps the player screen's console in step with the playback service and forwards its controls to
 * it. The constructor looks up the views, wires its own click, toggle and seek listeners,
 * registers with the service when one is bound, and starts a main-thread loop that redraws the
 * position and seek bar every 500 ms. Service events arrive through PlaybackListener and update
 * the title, duration and play button; the play state is also passed with currentIndex to the
 * PlaylistTouchCallback, if one is set. release stops the loop and unregisters.
 */
package com.valnetra.musicplayer.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.CommonUtils;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.PlayMusicService;
import com.valnetra.musicplayer.services.PlaybackListener;

/**
 * The media console of the player screen: shows the current song with its position and duration,
 * and sends play/pause, previous, next, shuffle, repeat-one and seeking to the playback service.
 * It listens to the service, so it shows what the service does whoever asked for it.
 */
public class MusicController implements PlaybackListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    // Position and seek bar refresh period, in milliseconds
    private static final int UPDATE_INTERVAL = 500;

    private TextView title;
    private TextView artist;
    private TextView position;
    private TextView duration;
    private SeekBar seekBar;
    private ImageButton play;
    private ToggleButton shuffle;
    private ToggleButton repeat;

    /**
     * Optional; when it is null, play-state changes reach only the console.
     */
    private PlaylistTouchCallback listener;
    /**
     * The queue position last reported by the service, sent with each play-state change so the
     * list can mark its row.
     */
    private int currentIndex;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updatePosition();
            // Reposts itself, so a single post starts a loop that runs until removeCallbacks.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public MusicController(Activity activity, View console) {
        title = (TextView) console.findViewById(R.id.console_title);
        artist = (TextView) console.findViewById(R.id.console_artist);
        position = (TextView) console.findViewById(R.id.console_position);
        duration = (TextView) console.findViewById(R.id.console_duration);
        seekBar = (SeekBar) console.findViewById(R.id.console_seekbar);
        play = (ImageButton) console.findViewById(R.id.console_play);
        shuffle = (ToggleButton) console.findViewById(R.id.console_shuffle);
        repeat = (ToggleButton) console.findViewById(R.id.console_repeat);

        play.setOnClickListener(this);
        console.findViewById(R.id.console_previous).setOnClickListener(this);
        console.findViewById(R.id.console_next).setOnClickListener(this);
        shuffle.setOnCheckedChangeListener(this);
        repeat.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // If no service is bound yet, the console stays blank and the loop below still runs,
        // showing a position once a service with a song exists.
        PlayMusicService service = MusicServiceConnector.service;
        if (service != null) {
            service.registerListener(this);
            showSong(service.getCurrentSong());
            showPlayState(service.isPlaying());
        }
        handler.post(updater);
    }

    public void setListener(PlaylistTouchCallback listener) {
        this.listener = listener;
    }

    /**
     * The album-art pager moved one page left: the previous song plays.
     */
    public void onPageMovedLeft() {
        MusicServiceConnector.service.playPrevious();
    }

    /**
     * The album-art pager moved one page right: the next song plays.
     */
    public void onPageMovedRight() {
        MusicServiceConnector.service.playNext();
    }

    /**
     * Stops following the service; the console is not used afterwards.
     */
    public void release() {
        // Without this the main looper keeps running the updater every 500 ms, and the updater
        // keeps this controller reachable.
        handler.removeCallbacks(updater);
        if (MusicServiceConnector.service != null) {
            MusicServiceConnector.service.unregisterListener(this);
        }
    }

    private void showSong(Song song) {
        // No song yet leaves the previous text in place.
        if (song == null) {
            return;
        }
        title.setText(song.title);
        artist.setText(song.artist);
        // Max and progress are both in milliseconds, so a 3:25 song gives max 205000 and seekTo
        // takes the bar's value unchanged.
        seekBar.setMax((int) song.duration);
        duration.setText(CommonUtils.formatDuration(song.duration));
        // Redrawn at once so a new song does not show the old position until the next tick.
        updatePosition();
    }

    private void showPlayState(boolean isPlaying) {
        play.setImageResource(isPlaying ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);
        play.setContentDescription(play.getContext().getString(
                isPlaying ? R.string.console_pause : R.string.console_play));
        if (listener != null) {
            listener.updateItem(currentIndex, isPlaying);
        }
    }

    private void updatePosition() {
        PlayMusicService service = MusicServiceConnector.service;
        // Skipped until the service exists and has a song, since the player position means nothing
        // before that.
        if (service == null || service.getCurrentSong() == null) {
            return;
        }
        int millis = service.getMediaPlayer().getCurrentPosition();
        seekBar.setProgress(millis);
        position.setText(CommonUtils.formatDuration(millis));
    }

    // ------------------------------------------------------------
    // Console controls
    // ------------------------------------------------------------

    @Override
    public void onClick(View v) {
        PlayMusicService service = MusicServiceConnector.service;
        switch (v.getId()) {
            case R.id.console_play:
                // onClick changes no icon; the icon changes only in showPlayState, which the
                // listener methods call.
                if (service.isPlaying()) {
                    service.pausePlayback();
                } else {
                    service.startPlayback();
                }
                break;
            case R.id.console_previous:
                service.playPrevious();
                break;
            case R.id.console_next:
                service.playNext();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the shuffle and repeat toggles have this listener, so anything that is not shuffle
        // is repeat.
        if (buttonView.getId() == R.id.console_shuffle) {
            MusicServiceConnector.service.setShuffle(isChecked);
        } else {
            MusicServiceConnector.service.setRepeatOne(isChecked);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's moves seek; the updater's own moves only follow the song.
        if (fromUser) {
            // Seeks on every move of the drag, not only on release, and shows the new time at once
            // since the updater is paused.
            MusicServiceConnector.service.getMediaPlayer().seekTo(progress);
            position.setText(CommonUtils.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing the updater keeps its setProgress from pulling the thumb back to the playing
        // position during a drag.
        handler.removeCallbacks(updater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the loop removed in onStartTrackingTouch; that removal keeps only one chain
        // running.
        handler.post(updater);
    }

    // ------------------------------------------------------------
    // Playback listener
    // ------------------------------------------------------------

    @Override
    public void onSongChanged(int index, boolean resetPosition) {
        // Only the title, duration and position change here; the play button waits for
        // onSongLoaded or onPlayStateChanged.
        currentIndex = index;
        showSong(MusicServiceConnector.service.getCurrentSong());
    }

    @Override
    public void onSongLoaded(Song song, int index) {
        currentIndex = index;
        showSong(song);
        // The button is set from the service's current state, whatever it showed before the load.
        showPlayState(MusicServiceConnector.service.isPlaying());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        showPlayState(isPlaying);
    }

    @Override
    public void onBecomingNoisy() {

    }

    @Override
    public void onRestoreFailed(boolean inPlayActivity) {

    }

    @Override
    public void onSongEnded() {
        // At the end of the queue nothing new starts, so the console shows play again.
        showPlayState(MusicServiceConnector.service.isPlaying());
        // Moves the bar to where the player stopped, without waiting for the next tick.
        updatePosition();
    }
}
