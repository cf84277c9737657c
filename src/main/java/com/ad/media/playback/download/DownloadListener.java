package com.ad.media.playback.download;

import com.ads.playback.ErrorCode;

/**
 * A reader waiting on a PartialFile. The file calls these outside its lock.
 */
public interface DownloadListener {
    /**
     * True once loaded bytes cover what this reader waits for, so the file can drop it.
     */
    boolean isSatisfiedBy(int bytesLoaded);

    /**
     * len bytes of data that start at byte start of the file; last marks the end of the file.
     */
    void onData(byte[] data, int len, int start, boolean last);

    void onFailed(ErrorCode errorCode);
}
