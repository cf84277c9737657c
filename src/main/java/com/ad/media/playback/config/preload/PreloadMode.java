package com.ad.media.playback.config.preload;

/**
 * How much of an ad's media a listener waits for. NONE waits for nothing, WARM_UP for the start
 * of the files, the FULL modes for whole files (FULL_FOR_PLAYBACK while the ad plays).
 */
public final class PreloadMode {
    public static final int NONE = 0;
    public static final int FULL = 1;
    public static final int FULL_ON_DEMAND = 2;
    public static final int FULL_DEFERRED = 3;
    public static final int FULL_FOR_PLAYBACK = 4;
    public static final int WARM_UP = 5;

    private PreloadMode() {
    }
}
