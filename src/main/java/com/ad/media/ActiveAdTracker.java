package com.ad.media;

import com.ads.media.playback.markup.AdMarkup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Weak references let tracked ads be collected. Cleared entries are dropped during counting.
 */
final class ActiveAdTracker {
    private List<WeakReference<ActiveAd>> activeRefs = new ArrayList<>();

    final synchronized int countActiveFor(AdMarkup ref) {
        int count = 0;
        boolean hasStale = false;

        for (WeakReference<ActiveAd> lazy : activeRefs) {
            ActiveAd val = lazy.get();
            if (val == null) {
                hasStale = true;
            } else if ((val.isActive()) && val.ad.videoConfig.equals(ref.videoConfig)) {
                count += 1;
            }
        }

        // The list is rebuilt only when a cleared reference was seen, still under the monitor.
        if (hasStale) {
            List<WeakReference<ActiveAd>> replacement = new ArrayList<>();
            for (WeakReference<ActiveAd> lazy : activeRefs) {
                if (lazy.get() != null) {
                    replacement.add(lazy);
                }
            }
            activeRefs = replacement;
        }

        return count;
    }

    final synchronized void track(ActiveAd ref) {
        WeakReference<ActiveAd> adRef = new WeakReference<>(ref);
        activeRefs.add(adRef);
    }

}
