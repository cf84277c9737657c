/*
 * Runs callbacks on a dedicated HandlerThread, giving each one the value fixed at construction.
 * start must be called first: it starts the thread and binds the Handler to its looper. Until
 * then, and once the thread has died, onResult and postAtFront drop the callback. Anything a
 * callback throws goes to errorHandler along with the handler thread, so the looper keeps running,
 * and stop quits the looper, discarding messages still queued.
 */
package com.ad.media;

import android.os.Handler;
import android.os.HandlerThread;

class HandlerDispatcher<T> implements ResultCallback<T> {

    final HandlerThread thread;

    final T value;

    final Thread.UncaughtExceptionHandler errorHandler;

    private Handler handler;

    HandlerDispatcher(String tag, T value, Thread.UncaughtExceptionHandler errorHandler) {
        this.thread = new HandlerThread(tag);
        this.value = value;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void onResult(final Callback<T> callback) {
        if (!this.thread.isAlive()) {
            return;
        }
        try {
            this.handler.post(new Runnable() {

                @Override
                public final void run() {
                    try {
                        callback.accept(HandlerDispatcher.this.value);
                    } catch (Throwable t) {
                        HandlerDispatcher.this.errorHandler.uncaughtException(thread, t);
                    }
                }
            });
        } catch (IllegalStateException illegalStateException) {
        }
    }

    final void start() {
        this.thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler is bound
        // to a live queue.
        this.handler = new Handler(this.thread.getLooper());
    }

    final void postAtFront(final Callback<T> callback) {
        if (!this.thread.isAlive()) {
            return;
        }
        try {
            // The callback runs ahead of anything already queued, unlike onResult, which appends
            // it.
            this.handler.postAtFrontOfQueue(new Runnable() {

                @Override
                public final void run() {
                    try {
                        callback.accept(HandlerDispatcher.this.value);
                    } catch (Throwable t) {
                        HandlerDispatcher.this.errorHandler.uncaughtException(thread, t);
                    }
                }
            });
        } catch (IllegalStateException e) {
        }
    }

    final void stop() {
        this.thread.quit();
    }
}
