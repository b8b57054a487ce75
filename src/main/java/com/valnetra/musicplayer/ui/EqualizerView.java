package com.valnetra.musicplayer.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valnetra.musicplayer.R;

/**
 * Level bars of the queue's playing row: a few bars that rise and fall while the song plays.
 */
public class EqualizerView extends View {

    private static final int BAR_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.accent));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Time in milliseconds of one rise or fall of the bars.
     */
    public void setAnimationDuration(int duration) {
        animator.setDuration(duration);
    }

    public void animateBars() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopBars() {
        animator.cancel();
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1f);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar moves at its own speed, so they do not rise together.
            double wave = Math.sin((phase * (i + 2) + i / (double) BAR_COUNT) * Math.PI);
            float level = 0.2f + 0.8f * (float) Math.abs(wave);
            float left = i * barWidth * 2f;
            canvas.drawRect(left, getHeight() * (1f - level), left + barWidth, getHeight(), paint);
        }
    }
}
