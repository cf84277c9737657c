/*
 * Countdown badge that stacks a ProgressCircleView filling the view under a centred single-line
 * TextView showing whole seconds left. onUpdate forwards progress to both, and the text size
 * follows the view height times a scale chosen from the total duration.
 */
package com.ad.media;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.media.playback.markup.template.ProgressColors;

import java.util.Locale;

final class CountdownView extends FrameLayout implements SizeListener {
    private final ProgressCircleView progressView;
    private final TextView countdownText;
    private final float textScale;

    CountdownView(Context context, ProgressColors progressColors, int max) {
        super(context);
        progressView = new ProgressCircleView(context, progressColors);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float scale;
        countdownText = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.getHeight() * 0.8F);
        this.countdownText.setTextColor(AdViewUtils.parseColor(progressColors.textColor));
        this.countdownText.setSingleLine();
        this.addView(this.countdownText, layoutParams);
        // Longer durations get a smaller text scale
        if (max < 100000) {
            if (max >= 10000) {
                scale = 0.65F;
            } else {
                scale = 0.8F;
            }
        } else {
            scale = 0.5F;
        }
        // A max of 5000 gives 0.8, 15000 gives 0.65 and 150000 gives 0.5 of the view height.
        this.textScale = scale;
    }

    @Override
    public final void onUpdate(int current, int max) {
        // Integer division truncates, so max 15000 and current 3200 show 11; Locale.ENGLISH keeps
        // ASCII digits whatever the device locale.
        this.countdownText.setText(String.format(Locale.ENGLISH, "%d", (max - current) / 1000));
        this.progressView.onUpdate(current, max);
        this.invalidate();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        try {
            // Text size is reapplied here from the new height, so a view 60 px tall with scale
            // 0.65 gets 39 px text.
            this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.getHeight() * this.textScale);
        } catch (Throwable e) {
            Logger.logError(e);
            return;
        }
    }
}
