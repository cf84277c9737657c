package com.ads.playback;

import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;

/**
 * Turns any download error into onFailure(); the specific ErrorCode is not passed on.
 */
public final class RangeErrorCallback implements ErrorCallback {

    final PartialFile partialFile;

    final CompletionCallback completionCallback;

    public RangeErrorCallback(PartialFile partialfile, CompletionCallback completionlistener) {
        partialFile = partialfile;
        completionCallback = completionlistener;
    }

    @Override
    public final void onError(ErrorCode errorDescription) {
        completionCallback.onFailure();
    }
}
