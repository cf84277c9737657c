package com.ad.media;

import com.ads.playback.PartialFile;
import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;
import com.ads.media.playback.markup.AdMarkup;

/**
 * Decides whether an ad still needs to be downloaded for a given
 * priority level and how many bytes are still allowed to be fetched.
 */
final class PriorityGate {

    private final FrequencyCapStore store;

    /**
     * Complete files allow 0 bytes. FLAG_ONE allows the rest of cap.size: size 5000 with 3000
     * loaded allows 2000, and 6000 loaded allows 0. Any other priority is unbounded.
     */
    static int bytesAllowed(PartialFile cap, int priority) {
        if (!cap.isComplete()) {
            if (priority == PlaybackFlags.FLAG_ONE) {
                return Math.max(cap.size - cap.getBytesLoaded(), 0);
            }
            // no upper bound: the whole resource is allowed
            return 1073741824;
        }
        return 0;
    }

    PriorityGate(FrequencyCapStore store) {
        this.store = store;
    }

    /**
     * Returns true if none of the per-priority caps indicate any work
     * is needed.
     */
    final boolean isReady(AdMarkup markup, PreloadPolicy policy) {
        // NONE is always ready. An unlisted mode uses priority 0, which is unbounded for any
        // incomplete cap.
        int priority;
        int mode = policy.mode();
        if (mode == PreloadMode.NONE) {
            return true;
        } else if (mode == PreloadMode.WARM_UP) {
            priority = PlaybackFlags.FLAG_ONE;
        } else if (mode == PreloadMode.FULL || mode == PreloadMode.FULL_ON_DEMAND
                || mode == PreloadMode.FULL_FOR_PLAYBACK || mode == PreloadMode.FULL_DEFERRED) {
            priority = PlaybackFlags.FLAG_TWO;
        } else {
            priority = 0;
        }
        // Ready only when every cap allows zero bytes. No caps at all means ready.
        for (PartialFile cap : store.getCaps(markup)) {
            if (bytesAllowed(cap, priority) <= 0) continue;
            return false;
        }
        return true;
    }
}
