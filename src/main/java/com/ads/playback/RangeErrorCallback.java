package com.ads.playback;

import com.ad.media.playback.download.CompletionCallback;
import com.ad.media.playback.download.ErrorCallback;

/**
 * Turns any download error into onFailure(); the specific ErrorCode is not passed on.
 */
public final class PartialFile$2 implements ErrorCallback {

    final PartialFile partialFile;

    final CompletionCallback completionCallback;

    public PartialFile$2(PartialFile partialfile, CompletionCallback completionlistener) {
        partialFile = partialfile;
        completionCallback = completionlistener;
    }

    @Override
    public final void onError(ErrorCode errorDescription) {
        completionCallback.onFailure();
    }
}
