package com.ad.media.playback.callback;

/**
 * Receives bytes of a cached file: length bytes of data from offset, which sit at position in the
 * file. last is set on the chunk that ends the requested range or the file.
 */
public interface ChunkCallback {
    void onChunk(byte[] data, int offset, int length, int position, boolean last);
}
