// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this app calls.
package com.jalreza.common;

public final class Log {
    private static final String TAG = "AdStir";

    private Log() {
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
