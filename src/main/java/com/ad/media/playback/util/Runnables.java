package com.ad.media.playback.util;

public final class Runnables {
    /**
     * A runnable that does nothing, for callers that must pass one.
     */
    public static final Runnable EMPTY = new Runnable() {
        @Override
        public void run() {
        }
    };

    private Runnables() {
    }
}
