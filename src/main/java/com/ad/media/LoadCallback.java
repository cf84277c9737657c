package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;

/**
 * Called by the dispatcher when a download finished or failed.
 */
interface LoadCallback {

    /**
     * Called for each listener of the job's markup, with the job's file and error code.
     */
    void onComplete(AdMarkup markup, PartialFile file, ErrorCode errorCode);
}
