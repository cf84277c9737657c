package com.ad.media.playback.work.jobs;

import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;

/**
 * Queued when an ad is loaded: its media is fetched far enough to start playing.
 */
public final class LoadJob extends PreloadPolicy {
    @Override
    public int mode() {
        return PreloadMode.WARM_UP;
    }
}
