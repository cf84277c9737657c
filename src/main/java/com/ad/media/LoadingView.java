/*
 * Dimming overlay with a spinning indicator: a black background at 0.3 alpha with the spinner
 * bitmap from AdViewUtils centred on top.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class LoadingView extends FrameLayout {
    public LoadingView(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);
        // View alpha also applies to child views, so the spinner is drawn at 30% opacity as well.
        setAlpha(0.3f);

        ImageView spinner = new ImageView(context);
        Bitmap spinnerBitmap = AdViewUtils.spinnerBitmap;

        spinner.setImageBitmap(spinnerBitmap);
        float pivotValue = 0.5f;
        int pivotType = Animation.RELATIVE_TO_SELF;
        // Turns once around the spinner's centre every 2000 ms at constant speed, forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, pivotType, pivotValue, pivotType, pivotValue);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        spinner.startAnimation(rotateAnimation);

        // The spinner is 105x105 px.
        addView(spinner, new FrameLayout.LayoutParams(105, 105, Gravity.CENTER));
    }
}
