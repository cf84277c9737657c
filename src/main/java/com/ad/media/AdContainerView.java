/*
 * Hosts the controller's ad view and sizes itself from the ad template's aspect ratio. onMeasure
 * fills in whichever dimension the parent leaves UNSPECIFIED, using the template ratio or
 * computeScaledHeight, then gives the ad view centred layout params that fit inside the result
 * while keeping that ratio. The logical size getters report the laid-out size once
 * onAttachedToWindow has set attached, and a computed size before that.
 */
package com.ad.media;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ads.media.playback.markup.template.AdTemplate;

class AdContainerView extends FrameLayout {
    protected final AdController4 adController;
    private final int logicalWidth;
    /**
     * Becomes true in onAttachedToWindow and is not reset anywhere in this class, so after the
     * first attach the getters keep reporting the real view size.
     */
    private boolean attached;

    AdContainerView(Context context, AdController4 controller) {
        super(context);
        this.attached = false;
        {
            // A failure while adding the ad view is logged and rethrown, so construction still
            // fails.
            try {
                this.adController = controller;
                this.logicalWidth = 0;
                this.addView(this.adController.adView);
            } catch (Throwable e) {
                Logger.logError(e);
                throw e;
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (this.logicalWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.logicalWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.adController.computeScaledHeight(this.logicalWidth), MeasureSpec.EXACTLY);
            } else {
                int width;
                // When both modes are UNSPECIFIED only the width is derived here; the height spec
                // then passes through unchanged.
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    width = 0;
                    AdController4 controller = this.adController;
                    int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);

                    AdTemplate template = controller.adView.adTemplate;
                    // Width stays 0 until the ad is LOADED with a template; with a 16x9 template
                    // and a requested height of 180, width becomes 180 * 16 / 9 = 320.
                    if (controller.player.getState() == AdState.LOADED && template != null) {
                        width = requestedHeight * template.width / template.height;
                    }

                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    // heightMeasureSpec briefly holds a raw pixel height here and is wrapped as an
                    // EXACTLY spec on the next line; width 320 with a 16x9 template gives 180.
                    heightMeasureSpec = this.adController.computeScaledHeight(MeasureSpec.getSize(widthMeasureSpec));
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY);
                }
            }

            AdController4 controller = this.adController;

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            AdTemplate template = controller.adView.adTemplate;

            // Fit the ad view inside the measured size, keeping the template's aspect ratio
            if (template != null) {
                // Compares the ratios by cross-multiplying so the test stays in integers: a
                // 400x180 box with a 16x9 template gives 2880 < 3600, so the box is wider and the
                // ad view gets full height and width 16 * 180 / 9 = 320, centred; otherwise it
                // takes full width and a scaled height.
                if (template.width * height < template.height * width) {
                    LayoutParams params = new LayoutParams(template.width * height / template.height, height, Gravity.CENTER);
                    controller.adView.setLayoutParams(params);
                } else {
                    LayoutParams params = new LayoutParams(width, template.height * width / template.width, Gravity.CENTER);
                    this.adController.adView.setLayoutParams(params);
                }
            }
        } catch (Throwable t) {
            // Errors while computing sizes are logged and swallowed so super.onMeasure still runs
            // with whatever specs were reached.
            Logger.logError(t);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getLogicalHeight() {
        try {
            // Before attach this asks the controller, which returns 0 unless the ad is LOADED with
            // a template.
            return this.attached ? this.getHeight() : this.adController.computeScaledHeight(this.logicalWidth);
        } catch (Throwable e) {
            Logger.logError(e);
            throw e;
        }
    }

    public int getLogicalWidth() {
        try {
            return this.attached ? this.getWidth() : this.logicalWidth;
        } catch (Throwable e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            this.attached = true;
        } catch (Throwable e) {
            Logger.logError(e);
            return;
        }
    }
}
