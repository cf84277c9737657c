/*
 * Receives the SDK error code when a reader's download fails.
 */
package com.ad.media.playback.callback;

import com.ads.playback.ErrorCode;

public interface ErrorCallback {
    void onError(ErrorCode errorCode);
}
