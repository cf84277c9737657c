package com.ad.media.playback.download;

import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.callback.ErrorCallback;
import com.ads.playback.ErrorCode;

/**
 * Waits for the bytes in [from, end) and passes on the part of each arriving chunk that falls in
 * that range. The chunk that reaches end, or the end of the file, is flagged last.
 */
public final class RangeRequest implements DownloadListener {
    private final int from;
    private final int end;
    private final ChunkCallback chunkCallback;
    private final ErrorCallback errorCallback;

    public RangeRequest(int from, int end, ChunkCallback chunkCallback, ErrorCallback errorCallback) {
        this.from = from;
        this.end = end;
        this.chunkCallback = chunkCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public boolean isSatisfiedBy(int bytesLoaded) {
        return bytesLoaded >= end;
    }

    @Override
    public void onData(byte[] data, int len, int start, boolean last) {
        int lo = Math.max(start, from);
        int hi = (int) Math.min((long) start + len, end);
        boolean done = last || (long) start + len >= end;
        if (hi > lo) {
            chunkCallback.onChunk(data, lo - start, hi - lo, lo, done);
        } else if (done) {
            chunkCallback.onChunk(data, 0, 0, lo, true);
        }
    }

    @Override
    public void onFailed(ErrorCode errorCode) {
        errorCallback.onError(errorCode);
    }
}
