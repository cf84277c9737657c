package com.amoad;

import android.graphics.Rect;
import android.view.View;

final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The share of the view's area that is on screen, from 0 (hidden, empty or off screen) to 1.
     */
    static float getVisibleRatio(View view) {
        Rect rect = new Rect();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0
                || !view.getGlobalVisibleRect(rect)) {
            return 0f;
        }
        return ((float) rect.width() * rect.height()) / ((float) view.getWidth() * view.getHeight());
    }

    /** Sets rect to the on-screen part of the view, in window coordinates. */
    static void getVisibleRect(View view, Rect rect) {
        view.getGlobalVisibleRect(rect);
    }
}
