/*
 * Tracks which load callbacks are waiting on which ad, without keeping either one alive. register
 * adds a pair or changes its priority, and unregister removes a pair and prunes empty groups. The
 * readers report the live callbacks for an ad, the highest priority per ad key, and one reachable
 * request per key. Every method takes the registry lock before a bucket's lock, never the reverse,
 * so the two levels cannot deadlock against each other.
 */
package com.ad.media;

import com.ads.media.playback.markup.AdMarkup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ListenerRegistry {
    // Weakly holds load callbacks per ad, grouped by the ad's key and then
    // by the callback's identity hash.

    final Object lock;
    /**
     * Maps each ad's video config id to its bucket; it is guarded by lock, and unregister removes
     * a key once its bucket empties.
     */
    final Map<String, ListenerBucket> buckets;

    ListenerRegistry() {
        this.lock = new Object();
        this.buckets = new HashMap<String, ListenerBucket>();
    }

    // ---------------------------------------------------------------------
    // Registration
    // ---------------------------------------------------------------------

    final void register(AdMarkup ad, LoadCallback callback, PlaybackState priority) {
        // The ad and its videoConfig must be non-null; ads with equal ids share one bucket even
        // when they are different objects.
        String bucketKey = ad.videoConfig.getId();

        synchronized(lock) {
            // Find or create the bucket for this logical key.
            ListenerBucket bucket = buckets.get(bucketKey);
            if (bucket == null) {
                bucket = new ListenerBucket();
                buckets.put(bucketKey, bucket);

            }

            // Callbacks are separated by identity hash, not equals; two callbacks that share a
            // hash land in the same list and are told apart by the == check below.
            String listenerKey = Integer.toString(System.identityHashCode(callback));

            synchronized (bucket.lock) {
                List<ListenerEntry> entries = bucket.entries.get(listenerKey);
                // Deduplicate by ad + listener so that registering the same
                // pair again just updates the priority rather than adding
                // the callback twice.
                if (entries == null) {
                    entries = new ArrayList<ListenerEntry>();
                    bucket.entries.put(listenerKey, entries);
                }

                for (int i = 0; i < entries.size(); ++i) {
                    ListenerEntry entry = entries.get(i);
                    // If the stored ad or callback has been collected, get() returns null, so no
                    // match is found and a fresh entry is added beside the stale one.
                    if (ad.equals(entry.requestRef.get()) && callback == entry.listenerRef.get()) {
                        entry.priority = priority;
                        return;
                    }
                }

                entries.add(new ListenerEntry(ad, callback, priority));
            }
        }
    }

    /**
     * Removes only the first matching entry, then deletes the list and the bucket if they became
     * empty; an unknown ad or callback changes nothing.
     */
    final void unregister(AdMarkup ad, LoadCallback callback) {
        String bucketKey = ad.videoConfig.getId();

        synchronized(lock) {
            ListenerBucket bucket = buckets.get(bucketKey);
            if (bucket == null) {
                return;
            }

            String listenerKey = Integer.toString(System.identityHashCode(callback));

            synchronized (bucket.lock) {
                List<ListenerEntry> entries = bucket.entries.get(listenerKey);
                if (entries != null) {
                    for (int i = 0; i < entries.size(); ++i) {
                        ListenerEntry entry = entries.get(i);
                        if (ad.equals(entry.requestRef.get()) && callback == entry.listenerRef.get()) {
                            entries.remove(i);
                            break;
                        }
                    }
                    if (entries.size() == 0) {
                        bucket.entries.remove(listenerKey);
                    }
                }
            }

            if (bucket.isEmpty()) {
                buckets.remove(bucketKey);
            }
        }
    }

    /**
     * Returns a new list, empty for an unknown key, that holds only callbacks not yet collected,
     * so callers may change it freely.
     */
    final List<LoadCallback> listenersFor(AdMarkup ad) {
        String bucketKey = ad.videoConfig.getId();

        synchronized(lock) {
            ListenerBucket bucket = buckets.get(bucketKey);
            if (bucket == null) {
                return new ArrayList<LoadCallback>();
            }

            return bucket.listeners();
        }
    }

    // ---------------------------------------------------------------------
    // Bulk readers
    // ---------------------------------------------------------------------

    final Map<String, PlaybackState> maxPriorities() {
        // Priorities are compared by code, starting from ZERO. A bucket with entries at ZERO and
        // at a higher-coded state reports that higher state, while a bucket whose entries are all
        // at ZERO leaves its key out.
        Map<String, PlaybackState> result = new HashMap<String, PlaybackState>();
        synchronized(lock) {
            for (Map.Entry<String, ListenerBucket> entry : buckets.entrySet()) {
                PlaybackState priority = entry.getValue().maxPriority();
                if (priority != PlaybackState.ZERO) {
                    result.put(entry.getKey(), priority);
                }
            }
        }
        return result;
    }

    final Map<String, AdMarkup> liveRequests() {
        Map<String, AdMarkup> result = new HashMap<String, AdMarkup>();
        synchronized(lock) {
            for (Map.Entry<String, ListenerBucket> entry : buckets.entrySet()) {
                if (entry.getValue().isEmpty()) {
                    continue;
                }
                // Which entry comes first depends on HashMap iteration order; if that entry's
                // request was collected, the key is skipped even when other entries still hold a
                // live request.
                ListenerEntry first = entry.getValue().firstEntry();
                if (first == null) {
                    continue;
                }
                AdMarkup req = first.requestRef.get();
                if (req != null) {
                    result.put(entry.getKey(), req);
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------
    // Holder classes
    // ---------------------------------------------------------------------

    static final class ListenerBucket {
        final Object lock = new Object();
        final Map<String, List<ListenerEntry>> entries = new HashMap<String, List<ListenerEntry>>();

        final boolean isEmpty() {
            return entries.isEmpty();
        }

        final PlaybackState maxPriority() {
            synchronized (lock) {
                PlaybackState max = PlaybackState.ZERO;
                for (Map.Entry<String, List<ListenerEntry>> seq : entries.entrySet()) {
                    for (ListenerEntry entry : seq.getValue()) {
                        // The strict comparison keeps the earliest-seen state among states with
                        // equal codes.
                        if (max.code < entry.priority.code) {
                            max = entry.priority;
                        }
                    }
                }
                return max;
            }
        }

        /**
         * Returns null when every list is empty, which liveRequests checks for.
         */
        final ListenerEntry firstEntry() {
            synchronized (lock) {
                for (List<ListenerEntry> seq : entries.values()) {
                    Iterator<ListenerEntry> it = seq.iterator();
                    if (it.hasNext()) {
                        return it.next();
                    }
                }
                return null;
            }
        }

        final List<LoadCallback> listeners() {
            List<LoadCallback> result = new ArrayList<LoadCallback>();
            synchronized (lock) {
                for (Map.Entry<String, List<ListenerEntry>> seq : entries.entrySet()) {
                    for (ListenerEntry entry : seq.getValue()) {
                        LoadCallback listener = entry.listenerRef.get();
                        if (listener != null) {
                            result.add(listener);
                        }
                    }
                }
            }
            return result;
        }
    }

    static final class ListenerEntry {
        /**
         * Weak references let the ad and the callback be collected while still registered; readers
         * skip entries whose referent is gone.
         */
        final WeakReference<AdMarkup> requestRef;
        final WeakReference<LoadCallback> listenerRef;
        /**
         * Mutable so that register can change it in place for a repeated pair.
         */
        PlaybackState priority;

        ListenerEntry(AdMarkup request, LoadCallback listener, PlaybackState priority) {
            this.requestRef = new WeakReference<AdMarkup>(request);
            this.listenerRef = new WeakReference<LoadCallback>(listener);
            this.priority = priority;
        }
    }

    static final class RegistryKey {
        final int value;

        RegistryKey(int value) {
            this.value = value;
        }
    }
}
