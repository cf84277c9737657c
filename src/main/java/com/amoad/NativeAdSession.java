package com.amoad;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The ads of one sid: a small cache whose entries are shown in turn and refilled in the
 * background. Cached ads are shown only during the rotation they were fetched in.
 */
final class NativeAdSession {
    static final int CACHE_SIZE = 3;
    static final long ROTATION_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(5);

    final Context appContext;
    final String sid;
    /** One thread per sid, so fetches of the same sid never overlap. */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Set by prepareAd(); requests before that fail. */
    boolean prepared;
    /** Start of the current rotation (System.currentTimeMillis()). */
    long rotation;
    private final NativeAd2[] cachedAds = new NativeAd2[CACHE_SIZE];
    private final long[] fetchedAt = new long[CACHE_SIZE];
    private int nextIndex;

    NativeAdSession(Context appContext, String sid) {
        this.appContext = appContext;
        this.sid = sid;
    }

    /** Starts a new rotation at now once the current one is ROTATION_MILLIS old. */
    static long updateRotation(long now, long rotation) {
        return now - rotation >= ROTATION_MILLIS ? now : rotation;
    }

    /** The cache entries are shown in turn: 0, 1, 2, 0, ... */
    final synchronized int nextAdIndex() {
        int index = nextIndex;
        nextIndex = (nextIndex + 1) % CACHE_SIZE;
        return index;
    }

    /** The ad at index if it was fetched in the current rotation, otherwise null. */
    final synchronized NativeAd2 getCachedAd(int index) {
        return fetchedAt[index] >= rotation ? cachedAds[index] : null;
    }

    /** Stores the ads from index on, wrapping around; at most CACHE_SIZE of them. */
    private synchronized void storeAds(int index, List<NativeAd2> ads) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < ads.size() && i < CACHE_SIZE; i++) {
            int slot = (index + i) % CACHE_SIZE;
            cachedAds[slot] = ads.get(i);
            fetchedAt[slot] = now;
        }
    }

    /** The listener hears on the main thread. */
    final void notifyResult(final NativeAd2 ad, final AMoAdNativeListener.Result result,
            final AdLoadListener listener) {
        TaskRunner.runOnMainThread(appContext, new Runnable() {
            @Override
            public final void run() {
                listener.onAdLoaded(sid, result, ad);
            }
        });
    }

    /** Fetches ads for the cache entry at index and on; the first goes to the listener. */
    final class FetchAdTask implements Runnable {
        private final AdLoadListener listener;
        private final int index;

        FetchAdTask(AdLoadListener listener, int index) {
            this.listener = listener;
            this.index = index;
        }

        @Override
        public final void run() {
            List<NativeAd2> ads = NativeAd2.request(appContext, sid, TIMEOUT_MILLIS);
            if (ads.isEmpty()) {
                notifyResult(null, AMoAdNativeListener.Result.Empty, listener);
                return;
            }
            storeAds(index, ads);
            notifyResult(ads.get(0), AMoAdNativeListener.Result.Success, listener);
        }
    }

    /** Fetches fresh ads for the entries to be shown next. */
    final class RefillTask implements Runnable {
        @Override
        public final void run() {
            int index;
            synchronized (NativeAdSession.this) {
                index = nextIndex;
            }
            storeAds(index, NativeAd2.request(appContext, sid, TIMEOUT_MILLIS));
        }
    }
}
