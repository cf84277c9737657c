package com.ad.media;

import com.ads.playback.ErrorCode;

/**
 * Receives a loaded ActiveAd on success, or an ErrorCode on failure.
 */
public interface LoadListener {

    void onSuccess(ActiveAd ad);

    void onError(ErrorCode error);
}
