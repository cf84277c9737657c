/*
 * Pairs ad requests, held only weakly, with the partial files they use, and sorts those files by
 * whether their request is still reachable. liveValues unions the files of every request not yet
 * collected. collectDead unions the files of collected requests and drops their entries, so each
 * dead entry is reported once. A file listed under both a live and a dead request appears in both
 * results.
 */
package com.ad.media;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class WeakRegistry {

    final Object lock;
    final FrequencyCapStore owner;
    final List<Ref> refs = new ArrayList<>();
    
    WeakRegistry(FrequencyCapStore owner) {
        this.lock = new Object();
        this.owner = owner;
    }

    final Set<PartialFile> liveValues() {
        Set<PartialFile> live = new HashSet();
        synchronized (lock) {
            for (Ref ref : refs) {
                if (ref.ref.get() != null) {
                    live.addAll(ref.value);
                }
            }

            return live;
        }
    }
    
    final Set<PartialFile> collectDead() {
        Set deadEntries = new HashSet();
        List candidates = new ArrayList();
        synchronized(lock) {
            for (Ref ref : refs) {
                if (ref.ref.get() == null) {
                    deadEntries.addAll(ref.value);
                    candidates.add(ref);
                }
            }
            // The removal happens inside the lock, so liveValues never sees a half-pruned list.
            refs.removeAll(candidates);
        }

        return deadEntries;
    }

    static final class Ref {
        final WeakReference<AdMarkup> ref;
        final List<PartialFile> value;

        Ref(WeakReference<AdMarkup> ref, List<PartialFile> value) {
            this.ref = ref;
            this.value = value;
        }
    }
}
