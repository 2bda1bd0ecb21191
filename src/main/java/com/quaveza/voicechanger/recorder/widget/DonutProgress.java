/*
 * A custom view that draws a full light gray ring with a red arc over it. setMax and setProgress
 * store their values and invalidate the view, and onDraw works out the arc's sweep from progress
 * and max on each draw.
 */
package com.quaveza.voicechanger.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose filled arc, starting at the top and going clockwise, is progress/max of the circle.
 */
public class DonutProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp turned into pixels, so the ring looks equally thick on any screen; at density 3 the
        // stroke is 24 px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.RED);
    }

    public void setMax(int max) {
        // A zero or negative max is ignored and the old value kept, so the division in onDraw
        // never has a zero divisor.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        // An angle of -90 is twelve o'clock. A progress of 25 out of 100 sweeps 90 degrees, a
        // quarter turn clockwise.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, progressPaint);
    }
}
