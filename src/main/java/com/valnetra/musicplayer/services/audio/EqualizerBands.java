package com.valnetra.musicplayer.services.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The name PlayMusicService holds the player's Equalizer under; the screens reach the same
 * object as an Equalizer.
 */
public class EqualizerBands extends Equalizer {
    public EqualizerBands(Context context, MediaPlayer player) {
        super(context, player);
    }
}
