package com.ad.media;

import com.ads.playback.io.ChunkCallback;
import com.ads.playback.io.CompletionCallback;
import com.ads.playback.io.ErrorCallback;

/**
 * Delivers media bytes through callbacks and also returns a TaskResult for each call.
 */
interface ContentSource {
    TaskResult read(int offset, int limit, ChunkCallback chunkCallback, ErrorCallback errorCallback);

    TaskResult readTail(ChunkCallback chunkCallback, ErrorCallback errorCallback);

    void close();

    void preload(int length, CompletionCallback completionCallback);
}
