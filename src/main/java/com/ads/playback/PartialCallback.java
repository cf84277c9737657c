package com.ads.playback;

import com.ad.media.playback.download.ChunkCallback;
import com.ad.media.playback.download.CompletionCallback;

/**
 * Ignores the chunk data and fires onComplete only for the chunk flagged as last.
 */
public final class PartialFile$1 implements ChunkCallback {

    final PartialFile partialFile;

    final CompletionCallback completionCallback;

    public PartialFile$1(PartialFile partialFile, CompletionCallback completionCallback) {
        this.partialFile = partialFile;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void onChunk(byte[] data, int length, int offset, int total, boolean last) {
        if(last)
            completionCallback.onComplete();
    }
}
