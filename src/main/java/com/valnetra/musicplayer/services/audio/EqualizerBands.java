package com.valnetra.musicplayer.services.audio;

import android.content.Context;
import android.media.MediaPlayer;

// SKELETON: to be written in full
public class EqualizerBands extends Equalizer {
    public EqualizerBands(Context context, MediaPlayer player) {}
}
