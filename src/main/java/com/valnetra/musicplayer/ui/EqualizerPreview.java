package com.valnetra.musicplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written in full
public class EqualizerPreview extends View {
    public EqualizerPreview(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setNumberOfPonts(int count) {}
    public void setPointValue(int index, int progress) {}
    public void resetPoints() {}
    public void setLoadSettings(int[] bands) {}
}
