package com.ad.media.playback.download;

import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.ErrorCallback;
import com.ads.playback.ErrorCode;

/**
 * Waits for the whole file: every arriving chunk is passed on as it is, and the reader stays
 * registered until the file is marked complete.
 */
public final class FullRequest implements DownloadListener {
    private final ChunkCallback chunkCallback;
    private final ErrorCallback errorCallback;

    public FullRequest(ChunkCallback chunkCallback, ErrorCallback errorCallback) {
        this.chunkCallback = chunkCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public boolean isSatisfiedBy(int bytesLoaded) {
        return false;
    }

    @Override
    public void onData(byte[] data, int len, int start, boolean last) {
        chunkCallback.onChunk(data, 0, len, start, last);
    }

    @Override
    public void onFailed(ErrorCode errorCode) {
        errorCallback.onError(errorCode);
    }
}
