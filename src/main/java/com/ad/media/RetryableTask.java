package com.ad.media;

/**
 * A unit of work for a TaskQueue. perform() returns whether it succeeded; a failed task is queued
 * again as a copy with retryCount raised and runAtMs set to when it is due.
 */
abstract class RetryableTask implements Runnable {
    /**
     * The kinds of queued work.
     */
    static final class Kind {
        static final int CONFIG = 1;
        static final int STRING = 2;
        static final int REQUEST = 3;
        static final int EVENT = 4;

        private Kind() {
        }
    }

    final int type;
    final long runAtMs;
    final int retryCount;
    private volatile boolean success = false;

    RetryableTask(int type) {
        this(type, 0L, 0);
    }

    RetryableTask(int type, long runAtMs, int retryCount) {
        this.type = type;
        this.runAtMs = runAtMs;
        this.retryCount = retryCount;
    }

    abstract boolean perform() throws Exception;

    /**
     * Runs perform() once; an exception counts as a failure.
     */
    @Override
    public final void run() {
        try {
            success = perform();
        } catch (Throwable t) {
            success = false;
        }
    }

    final boolean isSuccess() {
        return success;
    }
}
