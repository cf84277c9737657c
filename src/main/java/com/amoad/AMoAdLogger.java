package com.amoad;

import android.util.Log;

/**
 * The SDK's log: every line goes to the Android log under the tag "AMoAd".
 */
final class AMoAdLogger {
    private static final String TAG = "AMoAd";
    private static AMoAdLogger instance;

    private AMoAdLogger() {
    }

    static synchronized AMoAdLogger getInstance() {
        if (instance == null) {
            instance = new AMoAdLogger();
        }
        return instance;
    }

    /**
     * priority is one of Log.VERBOSE .. Log.ASSERT; a throwable, if given, adds its stack trace.
     */
    final void log(int priority, String message, Throwable throwable) {
        if (throwable != null) {
            message = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, message);
    }
}
