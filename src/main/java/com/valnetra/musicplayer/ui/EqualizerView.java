package com.valnetra.musicplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written in full
public class EqualizerView extends View {
    public EqualizerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setAnimationDuration(int duration) {}
    public void animateBars() {}
    public void stopBars() {}
}
