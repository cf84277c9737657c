/*
 * Base for ad loaders that keeps the context and app and slot keys, leaving the fetch itself to
 * load.
 */
package com.amoad;

import android.content.Context;

abstract class AdLoader {
    final Context context;
    final String appKey;
    final String slotKey;

    /**
     * Each loader gets its own view coder.
     */
    AMoAdNativeViewCoder viewCoder = new AMoAdNativeViewCoder();

    /**
     * Create a loader.
     */
    AdLoader(Context context, String appKey, String slotKey) {
        this.context = context;
        this.appKey = appKey;
        this.slotKey = slotKey;
    }

    abstract void load();
}
