/*
 * Contract for pulling media bytes through callbacks: read a range up to a limit, read the whole
 * file, preload a prefix and close; FileContentSource implements it over a partially downloaded
 * file.
 */
package com.ad.media;

import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;

interface ContentSource {
    TaskResult read(int offset, int limit, ChunkCallback chunkCallback, ErrorCallback errorCallback);

    TaskResult readTail(ChunkCallback chunkCallback, ErrorCallback errorCallback);

    void close();

    void preload(int length, CompletionCallback completionCallback);
}
