/*
 * Maps overlay image references to partially downloaded files, one map for persistent entries and
 * one for transient ones, with each map access under a shared lock. canShow and getCaps resolve
 * every overlay of a markup through getCap, and removeCapsFor drops transient entries by file
 * name. The lock is held per lookup, not across a whole markup.
 */
package com.ad.media;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.ImageRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FrequencyCapStore {

    final Object lock = new Object();
    final Map<String, PartialFile> transientCaps;
    final Map<String, PartialFile> persistentCaps;

    /**
     * Returns false at the first overlay with no file or one still loading; a file is ready when
     * its loaded bytes reach its size or it reports complete. An empty overlay list yields true.
     */
    final boolean canShow(AdMarkup adMarkup) {
        boolean allReady = true;
        List<ImageRef> imgRefs = adMarkup.overlays;

        for (ImageRef ref : imgRefs) {
            PartialFile file = getCap(ref);
            if (file == null) {
                return false;
            }

            if (file.getBytesLoaded() >= file.size || file.isComplete()) {
                allReady = true;
            } else {
                return false;
            }
        }
        return allReady;
    }

    private PartialFile findPersistent(String key) {
        synchronized (lock) {
            return persistentCaps.get(key);
        }
    }

    private PartialFile findTransient(String key) {
        synchronized (lock) {
            return transientCaps.get(key);
        }
    }

    final PartialFile getCap(ImageRef ref) {
        if (ref == null) {
            return null;
        }
        // The ref's persistent flag picks the single map that is searched.
        if (ref.persistent) {
            return findPersistent(ref.key);
        } else {
            return findTransient(ref.key);
        }
    }

    final List<PartialFile> getCaps(AdMarkup ad) {
        List<PartialFile> result = new ArrayList<>();
        List<ImageRef> imgRefs = ad.overlays;

        for (ImageRef ref : imgRefs) {
            PartialFile file = getCap(ref);
            if (file != null) {
                result.add(file);
            }
        }

        return result;
    }

    FrequencyCapStore() {
        transientCaps = new HashMap<>();
        persistentCaps = new HashMap<>();
    }

    /**
     * Matches on the file's name rather than the map key and touches only the transient map. Keys
     * are collected first because removing from the map while iterating its entrySet would throw
     * ConcurrentModificationException.
     */
    final void removeCapsFor(String key) {
        synchronized (lock) {
            List<String> staleKeys = new ArrayList<>();

            for (Map.Entry<String, PartialFile> entry : transientCaps.entrySet()) {
                if (key.equals(entry.getValue().getFileName())) {
                    staleKeys.add(entry.getKey());
                }
            }

            for (String staleKey : staleKeys) {
                transientCaps.remove(staleKey);
            }
        }
    }

    /**
     * Yields the source URL only for a complete file; a null ref, missing file or partial file
     * gives null.
     */
    final String getCapValue(ImageRef ref) {
        if (ref == null) return null;
        PartialFile file = getCap(ref);
        if (file == null) return null;
        if (file.isComplete()) return file.getSourceUrl();

        return null;
    }
}
