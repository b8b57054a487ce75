package com.valnetra.musicplayer.ui.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the album-art pages beside the current one, so the current page stands out.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the current page, -1 and 1 for the pages just beside it.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
