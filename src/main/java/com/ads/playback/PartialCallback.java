/*
 * Adapts a ChunkCallback to a CompletionCallback: a chunk flagged last triggers onComplete.
 */
package com.ads.playback;

import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.CompletionCallback;

public final class PartialCallback implements ChunkCallback {

    final PartialFile partialFile;

    final CompletionCallback completionCallback;

    public PartialCallback(PartialFile partialFile, CompletionCallback completionCallback) {
        this.partialFile = partialFile;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void onChunk(byte[] data, int length, int offset, int total, boolean last) {
        // Data, length, offset and total are ignored; only the last flag matters.
        if(last)
            completionCallback.onComplete();
    }
}
