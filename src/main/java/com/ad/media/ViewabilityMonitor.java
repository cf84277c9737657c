/*
 * Static entry point that returns AdManager.getInstance() and forwards initialization to
 * AdManager. Any failure during initialization is logged and then rethrown to the caller.
 */
package com.ad.media;

import android.content.Context;

public abstract class ViewabilityMonitor {

    public abstract void enableLoading();

    public abstract void release();

    public static ViewabilityMonitor get() {
        return AdManager.getInstance();
    }

    public static void initialize(Context context, AdPacing adPacing) {
        try {
            AdManager.initialize(context, adPacing);
        } catch (Throwable error) {
            Logger.logError(error);
            throw error;
        }
    }
}
