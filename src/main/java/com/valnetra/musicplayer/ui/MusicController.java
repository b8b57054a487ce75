package com.valnetra.musicplayer.ui;

import android.app.Activity;
import android.view.View;

// SKELETON: to be written in full
public class MusicController {
    public MusicController(Activity activity, View console) {}
    public void setListener(PlaylistTouchCallback listener) {}
    public void onPageMovedLeft() {}
    public void onPageMovedRight() {}
    public void release() {}
}
