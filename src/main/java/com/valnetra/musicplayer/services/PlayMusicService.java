package com.valnetra.musicplayer.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.valnetra.musicplayer.core.Logger;
import com.valnetra.musicplayer.core.PlaybackNotifier;
import com.valnetra.musicplayer.core.PlayerPreferences;
import com.valnetra.musicplayer.core.Song;
import com.valnetra.musicplayer.core.ThemeManager;
import com.valnetra.musicplayer.database.ArtworkCache;
import com.valnetra.musicplayer.database.MusicProvider;
import com.valnetra.musicplayer.database.PreferencesHelper;
import com.valnetra.musicplayer.receivers.BecomingNoisyReceiver;
import com.valnetra.musicplayer.services.audio.EqualizerBands;
import com.valnetra.musicplayer.ui.widget.MusicWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground playback service that owns one MediaPlayer and a playlist of song ids, plays them in
 * order, shuffled or repeating one song, and reports each change to registered PlaybackListeners.
 */
public class PlayMusicService extends Service
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "PlayMusicService";

    // Direction passed to getNeighborIndex
    private static final int MUSIC_NEXTSONG = 1233;
    private static final int MUSIC_PREVIOUSSONG = 3321;

    // Group type used when falling back to the first album
    private static final int GROUP_TYPE_ALBUM = 229;

    // ------------------------------------------------------------
    // Binder
    // ------------------------------------------------------------

    public class LocalBinder extends Binder {
        /**
         * Clients bind in the same process, so the binder hands back this service instance
         * directly.
         */
        PlayMusicService getService() {
            return PlayMusicService.this;
        }
    }

    // ------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------

    private AudioManager audioManager;

    private MediaPlayer mediaPlayer;

    private EqualizerBands equalizer;

    // Current song & index
    private Song currentSong;
    private int currentIndex;

    private final IBinder binder = new LocalBinder();

    // Headphones unplugged
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private BecomingNoisyReceiver noisyReceiver = new BecomingNoisyReceiver();

    // Handle playback listener
    private List<PlaybackListener> listeners = null;

    // Playlist
    private long[] originalSongIds = null;
    /**
     * Current playing order; while shuffled, originalSongIds keeps the order that turning shuffle
     * off brings back.
     */
    private long[] songIds = null;

    // Playlist type & Group ID
    private int playlistType;
    private long groupId;

    // Handle repeat & shuffle & autoplay on ended
    private boolean repeatOne = false;
    private boolean shuffled = false;
    /**
     * onPrepared reads this: false loads a song without starting it, which is how restoring works.
     */
    private boolean autoPlay = true;
    /**
     * Set while a transient focus loss pauses, so pausePlayback keeps the focus and the gain that
     * ends the loss still arrives.
     */
    private boolean transientLoss = false;

    // Update widget
    private MusicWidget widget = MusicWidget.getInstance();

    // ------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        equalizer = new EqualizerBands(this, mediaPlayer);
        // Runs before any client can bind, so listeners is still null and no listener hears about
        // this first restore.
        resumeLastSession();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action != null) {

            switch (action) {

                // Handle playback from notification action
                case "com.valnetra.musicplayer.playmusicservice.rewind":
                    Logger.verbose(TAG, "Notification action rewind");
                    playPrevious();
                    break;

                case "com.valnetra.musicplayer.playmusicservice.play":

                    Logger.verbose(TAG, "Notification action play");

                    // Toggle playback
                    if (isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                    break;

                case "com.valnetra.musicplayer.playmusicservice.pause":
                    Logger.verbose(TAG, "Notification action pause");
                    pausePlayback();

                    String extra = intent.getStringExtra("com.valnetra.musicplayer.playmusicservice.EXTRA_PLAYMUSIC");
                    // Listeners hear onBecomingNoisy only when the pause carries this extra; a
                    // plain pause action only pauses.
                    if (extra != null
                            && "com.valnetra.musicplayer.playmusicservice.MUSICBECOMENOISY".equals(extra)
                            && listeners != null) {
                        for (PlaybackListener listener : listeners) {
                            listener.onBecomingNoisy();
                        }
                    }

                    break;

                case "com.valnetra.musicplayer.playmusicservice.forward":
                    Logger.verbose(TAG, "Notification action forward");
                    playNext();
                    break;

                case "com.valnetra.musicplayer.playmusicservice.updatewidget":
                    // Reloads the saved playlist without starting it, so the widget is drawn in
                    // its paused state.
                    resumeLastSession();
                    MusicWidget.getInstance().update("com.valnetra.musicplayer.playmusicservice.pause", this);
                    break;

            }
        }

        // If the process is killed, the service is not recreated until a new start intent arrives.
        return START_NOT_STICKY;
    }

    // ------------------------------------------------------------
    // Override
    // ------------------------------------------------------------

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Drops the notification when the task is swiped away; the service itself keeps running.
        stopForeground(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopForeground(true);
        // The service stops itself once its clients unbind; returning true asks for onRebind on a
        // later bind.
        stopSelf();
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player before the notification goes away.
        releasePlayer();
        try {
            // Still registered when the service is destroyed while playing.
            unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, e.toString());
        }
        stopForeground(true);
        super.onDestroy();
    }

    // Properties

    public long[] getQueue() {
        return songIds;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public EqualizerBands getEqualizer() {
        return equalizer;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public boolean isPlaying() {
        boolean playing = false;
        // isPlaying can throw IllegalStateException in some player states; that case reports
        // false.
        try {
            playing = mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            Logger.error(TAG, e.getMessage());
        }
        return playing;
    }

    // ------------------------------------------------------------
    // Handle playlist
    // ------------------------------------------------------------

    private void prepareSource(String uri) {

        try {
            // reset returns the player to idle, so a new data source can be set whatever state it
            // was in.
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(null);

            Logger.debug(TAG, "setDataSource: " + uri);
            if (uri.startsWith("content://")) {
                mediaPlayer.setDataSource(this, Uri.parse(uri));
            } else {
                mediaPlayer.setDataSource(uri);
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // prepare is synchronous and blocks the caller until the source is ready.
            mediaPlayer.prepare();
        } catch (IOException | IllegalArgumentException e) {
            // Source could not be loaded: it takes the player's error path, so playback shows
            // as stopped.
            Logger.error(TAG, e.toString());
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
        }

    }

    /**
     * Picks the playlist position to move to. With repeatOne it stays on the current song, using 0
     * if the index is negative. Otherwise "next" advances and "previous" steps back by one, in order
     * or in the shuffled order songIds holds.
     */
    private synchronized int getNeighborIndex(int direction) {

        int index = 0;

        if (repeatOne) { // Set to 0 if currentIndex is not valid

            index = currentIndex >= 0 ? currentIndex : 0;

        } else {

            // Return next index if not reach the end; at the end return 0 when playing again, else -1
            if (MUSIC_NEXTSONG == direction) {

                if (currentIndex >= songIds.length - 1) {
                    // At the last song, e.g. index 4 of 5, next wraps to 0 when play-again is on,
                    // otherwise it gives -1 for "stop here".
                    index = ThemeManager.getInstance(this).isPlayAgain() ? 0 : -1;
                } else {
                    index = currentIndex + 1;
                }

                // Return previous index if not reach the start
            } else if (currentIndex > 0) {

                index = currentIndex - 1;

            }
        }

        return index;
    }

    private synchronized void notifySongChanged(boolean resetPosition) {
        if (listeners != null) {
            for (PlaybackListener playbackListener : listeners) {
                playbackListener.onSongChanged(currentIndex, resetPosition);
            }
        }
    }

    private void notifyPlayStateChanged(boolean isPlaying) {
        if (listeners != null) {
            for (PlaybackListener playbackListener : listeners) {
                playbackListener.onPlayStateChanged(isPlaying);
            }
        }
    }

    // return index
    private int getNextIndex() {
        return getNeighborIndex(MUSIC_NEXTSONG);
    }

    // return index
    private int getPreviousIndex() {
        return getNeighborIndex(MUSIC_PREVIOUSSONG);
    }

    private void notifySongLoaded() {
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onSongLoaded(currentSong, currentIndex);
            }
        }
    }

    // ------------------------------------------------------------
    // Handle song playing
    // ------------------------------------------------------------

    public void playNext() {
        // An index of -1 leaves the current index, source and song untouched.
        autoPlay = true;
        int index = getNextIndex();
        if (index != -1) {
            currentIndex = index;
            if (currentIndex >= 0) {
                long id = songIds[currentIndex];
                prepareSource(MusicProvider.SONG_URI + "/" + id);
                currentSong = MusicProvider.getSong(this, id);
            }
        }
    }

    public void playAt(int position) {
        // A position past the end of the playlist is ignored.
        if (songIds.length > position) {
            autoPlay = true;
            currentIndex = position;
            long id = songIds[currentIndex]; // Get song id from playlist
            prepareSource(MusicProvider.SONG_URI + "/" + id); // Set source
            currentSong = MusicProvider.getSong(this, id); // Get song
        }
    }

    public void playPrevious() {
        autoPlay = true;
        currentIndex = getPreviousIndex();
        if (currentIndex >= 0) {
            long id = songIds[currentIndex];
            prepareSource(MusicProvider.SONG_URI + "/" + id);
            currentSong = MusicProvider.getSong(this, id);
        }
    }

    public void playFromUri(Uri data) {
        String path = data.getPath();
        // The song is matched by file name only, not by full path.
        currentSong = MusicProvider.getSongByDisplayName(this, new File(path).getName());
        currentIndex = 0;
        autoPlay = true;
        if (currentSong != null) {
            currentSong.isLocal = true;
            // The playlist becomes just this song; isLocal makes saveState skip it.
            songIds = new long[] {currentSong.id};
            prepareSource(MusicProvider.SONG_URI + "/" + currentSong.id);
        }
    }

    public void setRepeatOne(boolean repeatOne) {
        this.repeatOne = repeatOne;
    }

    // ------------------------------------------------------------
    // Notification start and stop
    // ------------------------------------------------------------

    public void startPlayback() {

        // Playback starts only if focus is granted; otherwise nothing changes and no listener is
        // told.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            Logger.verbose(TAG, "MediaPlayer played!");

            // Register headphones unplugged receiver
            try {
                // Listens for headphones being unplugged while playing.
                registerReceiver(noisyReceiver, noisyFilter);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, e.toString());
            }

            // Start player
            if (mediaPlayer != null) {
                mediaPlayer.start();

                // Notification
                if (currentSong != null) {
                    Notification notification = PlaybackNotifier.getInstance()
                            .build(this, currentSong, 22).getNotification();
                    // 1001 is the foreground notification id; pausePlayback's
                    // stopForeground(false) keeps this notification shown.
                    startForeground(1001, notification);

                    widget.update("com.valnetra.musicplayer.playmusicservice.play", this);
                }

                notifyPlayStateChanged(true);
            }
        }

    }

    public void pausePlayback() {

        Logger.verbose(TAG, "MediaPlayer paused!");

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, e.g. a pause before any start; that case is only logged.
            unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, e.toString());
        }

        // Pause player
        if (mediaPlayer != null) {
            mediaPlayer.pause();

            // Notification
            if (currentSong != null) {
                PlaybackNotifier.getInstance()
                        .build(this, currentSong, 11).show();

                widget.update("com.valnetra.musicplayer.playmusicservice.pause", this);
            }
            // Leaves foreground state but keeps the paused notification visible.
            stopForeground(false);

            notifyPlayStateChanged(false);
        }

        // Focus is given up after pausing, so this listener no longer hears focus changes until
        // startPlayback asks again; a transient loss keeps it to hear the gain that ends it.
        if (!transientLoss) audioManager.abandonAudioFocus(this);
    }

    public void stopPlayback() {
        Logger.verbose(TAG, "MusicPlayer stoped!");
        if (mediaPlayer != null) {
            // After reset, the source must be set and prepared again before playing.
            mediaPlayer.reset();
        }
        stopForeground(true);
        audioManager.abandonAudioFocus(this);
    }

    public void releasePlayer() {
        Logger.verbose(TAG, "MusicPlayer released!");
        // Stops first so the notification and audio focus are cleared before the player is
        // released.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (equalizer != null) {
            equalizer.release();
        }
    }

    // ------------------------------------------------------------
    // Listeners and callbacks
    // ------------------------------------------------------------

    public synchronized void registerListener(PlaybackListener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // A listener registered twice is kept once and called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(PlaybackListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Full loss stops and resets the player, then loads the current song again, paused.
        // Transient loss only pauses. Ducking keeps playing at the same volume. Regaining focus
        // resumes through startPlayback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            // Full focus lost
            pausePlayback();
            stopPlayback();
            if (songIds != null) {
                autoPlay = false;
                loadCurrent();
            }

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            // Temporary focus lost
            transientLoss = true;
            pausePlayback();
            transientLoss = false;

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            // Keep playing

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

            // Gained focus
            startPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // mp is the instance whose listeners were set, so this keeps the field pointing at the
        // prepared player.
        mediaPlayer = mp;

        // start if set to play
        if (autoPlay) {
            startPlayback();
        }

        // Notify song loaded
        notifySongLoaded();

        ArtworkCache.incrementPlayCount(this, currentSong.id);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // start() after completion replays the same prepared song from the beginning.
        if (repeatOne) {
            startPlayback();
        } else {
            playNext();

            // Fires after the next song has been loaded, even when the end of the list left
            // nothing new loaded.
            if (listeners != null) {

                for (PlaybackListener listener : listeners) {
                    listener.onSongEnded();
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player is reset, not released, so the onCompletion that follows can load the next
        // song into it.
        stopPlayback();
        notifyPlayStateChanged(false);
        // Returning false makes MediaPlayer also call onCompletion for this error.
        return false;
    }

    // ------------------------------------------------------------
    // Restore state
    // ------------------------------------------------------------

    public synchronized void refreshState() {
        notifySongChanged(false);
    }

    public void setPlaylist(Cursor cursor, int playIndex) {
        songIds = MusicProvider.getSongIds(cursor);
        // playIndex is used as given; an empty cursor leaves the previous song loaded.
        currentIndex = playIndex;
        loadCurrent();
    }

    public void playCursor(Cursor cursor, int playIndex, int playListType, long groupId, boolean autoPlay) {
        this.playlistType = playListType;
        this.groupId = groupId;
        // Set before loading, because onPrepared reads autoPlay to decide whether to start.
        this.autoPlay = autoPlay;
        setPlaylist(cursor, playIndex);
    }

    public void setShuffle(boolean shuffle) {
        shuffled = shuffle;


        if (!shuffled) {

            // Never shuffled, so there is no order to restore; listeners are not notified.
            if (originalSongIds == null) return;

            // The current song keeps playing: its id is looked up in the restored order, and the
            // first match wins.
            long songId = songIds[currentIndex];
            songIds = Arrays.copyOf(originalSongIds, originalSongIds.length);
            for (int i = 0; i < songIds.length; i++) {

                if (songIds[i] == songId) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            // Snapshot taken before shuffling, so turning shuffle off restores this order.
            originalSongIds = Arrays.copyOf(songIds, songIds.length);

            Random random = new Random();
            random.nextInt();
            long id = songIds[currentIndex];
            // Fisher–Yates: position i swaps with a random position in [i, n), so every order is
            // equally likely.
            for (int i = 0, j, n = songIds.length; i < n; i++) {
                j = i + random.nextInt(n - i);
                long tmp = songIds[i];
                songIds[i] = songIds[j];
                songIds[j] = tmp;
            }

            // Move the current song to the front
            for (int i = 0; i < songIds.length; i++) {
                if (songIds[i] == id) {
                    songIds[i] = songIds[0];
                    songIds[0] = id;
                    break;
                }
            }
            // The current song now sits at index 0, e.g. [5, 8, 9] playing 8 may shuffle to [9, 8,
            // 5] and become [8, 9, 5].
            currentIndex = 0;
        }

        refreshState();
    }

    public long[] moveQueueItem(int from, int to) {
        // The order before the swap is kept as the one turning shuffle off returns to.
        originalSongIds = Arrays.copyOf(songIds, songIds.length);
        long tmpId = songIds[from];
        songIds[from] = songIds[to];
        songIds[to] = tmpId;
        if (currentIndex == from) {
            currentIndex = to;
        } else if (currentIndex == to) {
            currentIndex = from;
        }

        return songIds;
    }

    public void loadCurrent() {
        // An empty playlist loads nothing and keeps the previous song.
        if (songIds.length > 0) {
            long id = songIds[currentIndex]; // Get song id from playlist
            prepareSource(MusicProvider.SONG_URI + "/" + id); // Set source
            currentSong = MusicProvider.getSong(this, id); // Get song
            notifySongChanged(true);
        }
    }

    public void resumeLastSession() {

        // Listeners first resync to the song already loaded, before the saved one replaces it.
        if (currentSong != null) {
            notifySongChanged(true);
        }

        long[] lastPlay = PlayerPreferences.getCurrentSong(this);

        Cursor cursor;

        // In lastPlay, index 0 is the song id, index 1 the song position, index 2 the playlist
        // type and index 3 the group id.
        if (lastPlay == null
                || lastPlay.length <= 1) { // There is no last song, so play the first group

            cursor = MusicProvider.queryGroups(this, GROUP_TYPE_ALBUM);
            if (cursor == null || cursor.getCount() == 0) { // There is no album
                if (cursor != null) cursor.close();

                if (listeners != null) {
                    for (PlaybackListener listener : listeners)
                        listener.onRestoreFailed(false);
                }

            } else {

                // Falls back to the first album returned by the query and loads it without
                // playing.
                cursor.moveToFirst();
                long groupId = MusicProvider.MusicCursors.getAlbumId(cursor);
                Logger.info(TAG, "albumId: " + groupId);
                cursor.close();
                cursor = MusicProvider.querySongsForGroup(this, GROUP_TYPE_ALBUM, groupId);

                if (cursor != null) { // The group is valid
                    playCursor(cursor, 0, GROUP_TYPE_ALBUM, groupId, false);
                    cursor.close();
                }
            }

        } else { // play the last group

            playlistType = (int) lastPlay[2];
            groupId = lastPlay[3];

            // A negative group id means the whole library.
            if (groupId >= 0) { // play group
                cursor = MusicProvider.querySongsForGroup(this, playlistType, groupId);
            } else { // play all songs
                cursor = MusicProvider.querySongs(this);
            }

            if (cursor != null) { // The group is valid
                // Restoring never starts playback by itself.
                autoPlay = false;
                // The list comes back in its first order, so the saved song id (index 0) finds
                // the song that a shuffle or a drag had moved; the saved position is the fallback
                // while it lies inside the list, else the first song.
                long[] ids = MusicProvider.getSongIds(cursor);
                int index = lastPlay[1] < ids.length ? (int) lastPlay[1] : 0;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == lastPlay[0]) index = i;
                }
                setPlaylist(cursor, index);
                cursor.close();
            }
        }
    }

    public void saveState() {
        if ((currentSong != null && currentSong.isLocal) // Local music does not need to save
                || songIds == null
                || songIds.length <= 0) {
            return;
        }
        // Saves the song id, position, playlist type and group id as a JSON string under one
        // preference key.
        JSONObject json = new JSONObject();
        try {

            json.put("songId", songIds[currentIndex]);
            json.put("songIndex", currentIndex);
            json.put("playListType", playlistType);
            json.put("groupId", groupId);

            PreferencesHelper.putAppString(this, "com.valnetra.musicplayer.currentsong", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
