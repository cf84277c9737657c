package com.ad.media.playback.util;

/**
 * The next byte range to read, relative to the end of the data read so far: skip offset bytes,
 * then read up to size bytes past that end.
 */
public final class ChunkHeader {
    public final long offset;
    public final long size;

    public ChunkHeader(long offset, long size) {
        this.offset = offset;
        this.size = size;
    }
}
