package com.ad.media.playback.util;

/**
 * The clock the SDK components share.
 */
public final class TaskScheduler {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
