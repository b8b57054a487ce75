package com.valnetra.musicplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valnetra.musicplayer.R;

/**
 * The curve of the equalizer's band levels: one point per band, spread evenly from left to right,
 * its height the band's progress (0 at the bottom, 30 at the top, 15 flat in the middle), joined
 * by a smooth line.
 */
public class EqualizerPreview extends View {

    private static final int MAX_PROGRESS = 30;
    private static final int FLAT_PROGRESS = 15;

    private int[] points = new int[0];

    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint flatPaint = new Paint();
    private final Path curve = new Path();
    private final float radius;

    public EqualizerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        radius = 4 * getResources().getDisplayMetrics().density;

        curvePaint.setColor(ContextCompat.getColor(context, R.color.accent));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(radius / 2);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.accent));
        flatPaint.setColor(0x66888888);
    }

    /**
     * Sets the number of bands, each one flat.
     */
    public void setNumberOfPoints(int count) {
        points = new int[count];
        resetPoints();
    }

    public void setPointValue(int index, int progress) {
        points[index] = progress;
        invalidate();
    }

    public void resetPoints() {
        for (int i = 0; i < points.length; i++) {
            points[i] = FLAT_PROGRESS;
        }
        invalidate();
    }

    /**
     * Takes every band's progress at once, in band order.
     */
    public void setLoadSettings(int[] bands) {
        System.arraycopy(bands, 0, points, 0, Math.min(bands.length, points.length));
        invalidate();
    }

    private float pointX(int index) {
        return getWidth() * (index + 0.5f) / points.length;
    }

    private float pointY(int index) {
        float height = getHeight() - 2 * radius;
        return radius + height * (MAX_PROGRESS - points[index]) / MAX_PROGRESS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (points.length == 0) {
            return;
        }

        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, flatPaint);

        // Each segment is a cubic whose control points sit halfway across, so the curve is flat at
        // every point.
        curve.reset();
        curve.moveTo(pointX(0), pointY(0));
        for (int i = 1; i < points.length; i++) {
            float midX = (pointX(i - 1) + pointX(i)) / 2;
            curve.cubicTo(midX, pointY(i - 1), midX, pointY(i), pointX(i), pointY(i));
        }
        canvas.drawPath(curve, curvePaint);

        for (int i = 0; i < points.length; i++) {
            canvas.drawCircle(pointX(i), pointY(i), radius, pointPaint);
        }
    }
}
