package com.ad.media.playback.work.jobs;

import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;

/**
 * Queued when the ad is closed: the controller stops waiting for its media.
 */
public final class CloseJob extends PreloadPolicy {
    @Override
    public int mode() {
        return PreloadMode.NONE;
    }
}
