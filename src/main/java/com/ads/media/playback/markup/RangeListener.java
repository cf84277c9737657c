package com.ads.media.playback.markup;

/**
 * A time span, in epoch milliseconds [startMs, endMs), in which the creative named by its key may
 * not be shown.
 */
public final class RangeListener {
    public final long startMs;
    public final long endMs;

    public RangeListener(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
