/*
 * Adapts an ErrorCallback to a CompletionCallback: every error code, fatal or not, is reported as
 * onFailure, so the specific ErrorCode goes no further.
 */
package com.ads.playback;

import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;

public final class RangeErrorCallback implements ErrorCallback {

    final PartialFile partialFile;

    final CompletionCallback completionCallback;

    public RangeErrorCallback(PartialFile partialFile, CompletionCallback completionCallback) {
        this.partialFile = partialFile;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        completionCallback.onFailure();
    }
}
