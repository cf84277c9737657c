/*
 * Sizes and positions a button inside a FrameLayout once the observed view has been laid out,
 * scaling the button to the view's measured size and removing this listener after the first pass
 * that applies it.
 */
package com.amoad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

final class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AdRequestParams request;
    final WeakReference viewRef;
    final WeakReference buttonRef;

    ButtonLayoutListener(AdRequestParams request, WeakReference viewRef, WeakReference buttonRef) {
        this.request = request;
        this.viewRef = viewRef;
        this.buttonRef = buttonRef;
    }

    @Override
    public final void onGlobalLayout() {
        View view = (View) viewRef.get();
        Button button = (Button) buttonRef.get();
        // Either referent may have been collected; in that case nothing is applied and the
        // listener stays registered for the next layout pass.
        if (view != null && button != null) {
            float density = DisplayUtils.getDensity(request.context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            float scale = NativeAdBinder.getScale(request.context, view.getWidth(), view.getHeight());
            // Bottom margin in dp is 61 in landscape and 91 otherwise; at density 2 and scale 1,
            // portrait gives a 182 px margin and a 412 by 96 px button.
            int bottom = DeviceUtils.isLandscape(request.context) ? 80 - 19 : (80 + 11);

            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = (int) (bottom * density + 0.5f);
            params.width = (int) (206 * (density * scale) + 0.5f);
            params.height = (int) (48 * (density * scale) + 0.5f);

            button.setLayoutParams(params);
            button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
