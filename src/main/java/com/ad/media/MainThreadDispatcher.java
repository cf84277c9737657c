/*
 * Runs callbacks against one shared PlayerState on the thread of its handler, and can check that
 * the caller is on the main thread. The constructor does not set the handler, so it must be
 * assigned before onResult is used.
 */
package com.ad.media;

import android.os.Handler;
import android.os.Looper;

class MainThreadDispatcher implements ResultCallback<PlayerState> {
    private static final String TAG = "com.a.a.bb";
    Handler handler;
    final PlayerState state;
    private final Thread.UncaughtExceptionHandler exceptionHandler;

    MainThreadDispatcher(PlayerState playerState, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.state = playerState;
        this.exceptionHandler = uncaughtExceptionHandler;
    }

    static void assertMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new RuntimeException("Assertion failure! called out of UI thread");
        }
    }

    public final void onResult(final Callback<PlayerState> callback) {
        this.handler.post(new Runnable() {

            public final void run() {
                try {
                    callback.accept(state);
                } catch (Throwable th) {
                    exceptionHandler.uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }
}
