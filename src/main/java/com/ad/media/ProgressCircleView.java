/*
 * Draws a circular countdown: a filled disc plus two stroked arcs that together close the ring,
 * split at the top between elapsed and remaining time. onUpdate stores the current position and
 * total and invalidates; onDraw turns them into angles, and onSizeChanged rebuilds the bounds
 * inset by 5 px.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ads.media.playback.markup.template.ProgressColors;

final class ProgressCircleView extends View implements SizeListener {
    private final Paint remainingPaint;
    private final Paint elapsedPaint;
    private final Paint fillPaint;
    private RectF bounds;
    /**
     * Both start at 1 so onDraw never divides by zero before the first update; until then the ring
     * draws as fully elapsed.
     */
    private int progress = 1;
    private int duration = 1;

    ProgressCircleView(Context context, ProgressColors progressColors) {
        super(context);
        this.remainingPaint = new Paint();
        remainingPaint.setColor(AdViewUtils.parseColor(progressColors.remainingColor));
        this.remainingPaint.setStyle(Paint.Style.STROKE);
        this.elapsedPaint = new Paint();
        elapsedPaint.setColor(AdViewUtils.parseColor(progressColors.elapsedColor));
        this.elapsedPaint.setStyle(Paint.Style.STROKE);
        this.elapsedPaint.setStrokeWidth(5);
        this.fillPaint = new Paint();
        fillPaint.setColor(AdViewUtils.parseColor(progressColors.fillColor));
        this.bounds = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
    }

    @Override
    public final void onUpdate(int current, int max) {
        this.progress = current;
        this.duration = max;
        this.invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, fillPaint);
        // With progress 2500 of 10000 the elapsed angle is 2500 * 360 / 10000 = 90: the elapsed
        // arc sweeps 90 degrees clockwise from the top, and the remaining arc sweeps -270 degrees
        // from the same point the other way.
        canvas.drawArc(bounds, 270, -(360 - progress * 360 / duration), false, remainingPaint);
        canvas.drawArc(bounds, -90, progress * 360 / duration, false, elapsedPaint);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        try {
            // The constructor built its bounds from the size before layout, so they are rebuilt
            // here from the new size.
            this.bounds = new RectF(5, 5, w - 5, h - 5);
            this.invalidate();
        } catch (Throwable e) {
            Logger.logError(e);
            return;
        }
    }
}
