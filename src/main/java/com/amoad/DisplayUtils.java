package com.amoad;

import android.content.Context;

final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Pixels per dp of the screen. */
    static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
