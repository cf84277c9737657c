/*
 * Reports whether the context's current configuration is landscape; square or undefined
 * orientations count as not landscape.
 */
package com.amoad;

import android.content.Context;
import android.content.res.Configuration;

final class DeviceUtils {
    private DeviceUtils() {
    }

    static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
