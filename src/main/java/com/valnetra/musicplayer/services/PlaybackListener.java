/*
 * Receives PlayMusicService's events: song changes and loads, play-state changes, unplugged
 * headphones, failed session restores, songs ending.
 */
package com.valnetra.musicplayer.services;

import com.valnetra.musicplayer.core.Song;

public interface PlaybackListener {

    void onSongChanged(int index, boolean resetPosition);

    void onSongLoaded(Song song, int index);

    void onPlayStateChanged(boolean isPlaying);

    void onBecomingNoisy();

    void onRestoreFailed(boolean inPlayActivity);

    void onSongEnded();
}
