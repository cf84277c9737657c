/*
 * Shows two images on top of each other, the first filling the view and the second widened from 0
 * in proportion to progress so it gradually covers the first. The images are added only when both
 * could be created.
 */
package com.ad.media;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ads.media.playback.markup.template.DualImage;

final class DualImageView extends FrameLayout implements SizeListener {
    private final ImageView firstImage;
    private final ImageView secondImage;
    private final DualImage endCardData;

    DualImageView(Context context, FrequencyCapStore mediaCacheAccessor, DualImage endCard) {
        super(context);
        this.endCardData = endCard;
        this.firstImage = AdViewUtils.createImageView(context, mediaCacheAccessor, this.endCardData.firstSource);
        this.secondImage = AdViewUtils.createImageView(context, mediaCacheAccessor, this.endCardData.secondSource);
        if (this.firstImage != null && this.secondImage != null) {
            // FIT_XY stretches each image to its current bounds, so the second is squeezed to its
            // growing width rather than cropped.
            this.firstImage.setScaleType(ImageView.ScaleType.FIT_XY);
            this.secondImage.setScaleType(ImageView.ScaleType.FIT_XY);
            this.addView(this.firstImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.addView(this.secondImage, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        }

    }

    @Override
    public final void onUpdate(int current, int max) {
        // Does nothing while the second image or its layout params are missing.
        if (this.secondImage == null || this.secondImage.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = this.secondImage.getLayoutParams();
        // Width 600 at 5000 of 20000 gives 150 px; max is the divisor and must not be 0.
        lp.width = this.getWidth() * current / max;
        this.secondImage.setLayoutParams(lp);
    }
}
