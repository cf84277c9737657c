package com.ad.media.playback.extractor.sample;

/**
 * One compressed media sample read from the movie file: length bytes of data from offset, its
 * presentation time and its MediaCodec buffer flags.
 */
public final class Sample {
    public final byte[] data;
    public final int offset;
    public final int length;
    public final long timeUs;
    public final int flags;

    public Sample(byte[] data, int offset, int length, long timeUs, int flags) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.timeUs = timeUs;
        this.flags = flags;
    }
}
