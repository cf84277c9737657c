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
     * Every overlay needs a stored file that is fully loaded or complete. A missing file fails the
     * check, an empty overlay list passes, and a null list throws.
     */
    final boolean canShow(AdMarkup adMarkup) {
        boolean hasPersistent = true;
        List<ImageRef> imgRefs = adMarkup.overlays;

        for (ImageRef ref : imgRefs) {
            PartialFile store = getCap(ref);
            if (store == null) {
                return false;
            }

            if (store.getBytesLoaded() >= store.size || store.isComplete()) {
                hasPersistent = true;
            } else {
                return false;
            }
        }
        return hasPersistent;
    }

    private PartialFile findPersistent(String key) {
        synchronized (lock) {
            return persistentCaps.get(key);
        }
    }

    private PartialFile findTransient(String value) {
        synchronized (lock) {
            return transientCaps.get(value);
        }
    }

    final PartialFile getCap(ImageRef ref) {
        if (ref == null) {
            return null;
        }
        // The persistent flag selects the map, and both lookups share one lock.
        if (ref.persistent) {
            return findPersistent(ref.key);
        } else {
            return findTransient(ref.key);
        }
    }

    /**
     * Missing files are skipped, so the result can be shorter than the overlay list.
     */
    final List<PartialFile> getCaps(AdMarkup ad) {
        List<PartialFile> result = new ArrayList<>();
        List<ImageRef> imgRefs = ad.overlays;

        for (ImageRef ref : imgRefs) {
            PartialFile store = getCap(ref);
            if (store != null) {
                result.add(store);
            }
        }

        return result;
    }

    FrequencyCapStore() {
        transientCaps = new HashMap<>();
        persistentCaps = new HashMap<>();
    }

    /**
     * Only transient entries whose file name equals key are removed. Keys are collected first so
     * the map is not modified while iterating.
     */
    final void removeCapsFor(String key) {
        synchronized (lock) {
            List<String> values = new ArrayList<>();

            for (Map.Entry<String, PartialFile> entry : transientCaps.entrySet()) {
                if (key.equals(entry.getValue().getFileName())) {
                    values.add(entry.getKey());
                }
            }

            for (String value : values) {
                transientCaps.remove(value);
            }
        }
    }

    final String getCapValue(ImageRef ref) {
        if (ref == null) return null;
        PartialFile store = getCap(ref);
        if (store == null) return null;
        // Only complete files yield a URL. A fully loaded but incomplete file returns null, unlike
        // in canShow.
        if (store.isComplete()) return store.getSourceUrl();

        return null;
    }
}
