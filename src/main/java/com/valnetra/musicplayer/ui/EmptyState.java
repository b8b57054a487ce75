package com.valnetra.musicplayer.ui;

import android.app.Activity;
import android.view.View;

// SKELETON: to be written in full
public class EmptyState {
    public EmptyState(Activity activity, View root) {}
    public void showEmpty(int mediaType) {}
    public void showEmpty(String search) {}
    public void hideEmpty() {}
}
