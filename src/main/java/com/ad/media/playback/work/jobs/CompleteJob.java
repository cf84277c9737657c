package com.ad.media.playback.work.jobs;

import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;

/**
 * Queued when the movie was watched through: the file is completed for a later replay.
 */
public final class CompleteJob extends PreloadPolicy {
    @Override
    public int mode() {
        return PreloadMode.FULL_DEFERRED;
    }
}
