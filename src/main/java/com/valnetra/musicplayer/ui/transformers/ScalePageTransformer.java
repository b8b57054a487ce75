package com.valnetra.musicplayer.ui.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

// SKELETON: to be written in full
public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {}
}
