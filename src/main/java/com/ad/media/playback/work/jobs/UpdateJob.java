package com.ad.media.playback.work.jobs;

import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;

/**
 * Queued on each playback update of a partially cached movie: the rest is fetched for playback.
 */
public final class UpdateJob extends PreloadPolicy {
    @Override
    public int mode() {
        return PreloadMode.FULL_FOR_PLAYBACK;
    }
}
