package com.valnetra.musicplayer.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

// SKELETON: to be written in full
public class PlaylistTouchCallback {
    public PlaylistTouchCallback(RecyclerView recyclerView, Context context) {}
    public void setPlaylistId(int position) {}
    public void updateItem(int position, boolean playing) {}
}
