package com.ad.media.playback.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Bytes queued as a list of buffers and read front to back. size is the total queued so far,
 * position() how much has been read. chunkIndex is the buffer being read, -1 while none is queued.
 */
public final class ByteQueue {
    public final List<ByteBuffer> chunks = new ArrayList<ByteBuffer>();
    public int size = 0;
    public int chunkIndex = -1;
    private int consumed = 0;

    public int position() {
        return consumed;
    }

    private int readByte() {
        while (chunkIndex >= 0 && chunkIndex < chunks.size()) {
            ByteBuffer chunk = chunks.get(chunkIndex);
            if (chunk.hasRemaining()) {
                consumed++;
                return chunk.get() & 0xff;
            }
            chunkIndex++;
        }
        throw new IndexOutOfBoundsException("read past the queued bytes");
    }

    public void read(byte[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) readByte();
        }
    }

    public int readInt() {
        return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    /**
     * Moves the read position forward to target, which must not pass size.
     */
    public void skipTo(int target) {
        while (consumed < target) {
            ByteBuffer chunk = chunks.get(chunkIndex);
            int step = Math.min(chunk.remaining(), target - consumed);
            chunk.position(chunk.position() + step);
            consumed += step;
            if (!chunk.hasRemaining()) {
                chunkIndex++;
            }
        }
    }
}
