/*
 * Counts how many active ads share a markup's video config, holding ads only through weak
 * references so tracking never keeps them alive. track appends; countActiveFor counts and prunes
 * cleared references.
 */
package com.ad.media;

import com.ads.media.playback.markup.AdMarkup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class ActiveAdTracker {
    private List<WeakReference<ActiveAd>> activeRefs = new ArrayList<>();

    final synchronized int countActiveFor(AdMarkup markup) {
        int count = 0;
        boolean hasStale = false;

        for (WeakReference<ActiveAd> weakRef : activeRefs) {
            ActiveAd activeAd = weakRef.get();
            if (activeAd == null) {
                hasStale = true;
            } else if ((activeAd.isActive()) && activeAd.ad.videoConfig.equals(markup.videoConfig)) {
                count += 1;
            }
        }

        // Pruning runs only when the first pass saw a cleared reference, and builds a new list
        // instead of removing during iteration.
        if (hasStale) {
            List<WeakReference<ActiveAd>> replacement = new ArrayList<>();
            for (WeakReference<ActiveAd> weakRef : activeRefs) {
                if (weakRef.get() != null) {
                    replacement.add(weakRef);
                }
            }
            activeRefs = replacement;
        }

        return count;
    }

    final synchronized void track(ActiveAd activeAd) {
        WeakReference<ActiveAd> adRef = new WeakReference<>(activeAd);
        activeRefs.add(adRef);
    }

}
