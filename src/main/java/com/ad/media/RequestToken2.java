/*
 * Identifies one ad request by slot and format, seeded from pod id, slot id, current time and a
 * random number. computeHash combines the first markup's ad id with that seed and caches the
 * result.
 */
package com.ad.media;

import com.ads.playback.HashUtil;
import com.ads.media.playback.markup.AdMarkup;

public final class RequestToken2 {
    private final Object lock = new Object();
    private String cachedHash = null;

    final String slotId;
    final AdFormat format;
    private final String seed;

    private RequestToken2(String rawToken, String slotId, AdFormat format) {
        this.seed = rawToken;
        this.slotId = slotId;
        this.format = format;
    }

    final String computeHash(AdMarkup adMarkup) {
        synchronized (lock) {
            // Computed once under the lock; later calls return the cached value even for a
            // different markup. A null hash is replaced by a constant, so callers never receive
            // null.
            if (cachedHash == null) {
                cachedHash = HashUtil.sha256Base64(adMarkup.adId + "-" + seed);
                if (cachedHash == null) {
                    cachedHash = "00000000000000000000000000000000000000000000000";
                }
            }
        }
        return cachedHash;
    }

    static RequestToken2 create(String podId, String slotId, AdFormat format) {
        String seed = podId + "-" + slotId + "-" + System.currentTimeMillis() + "-"
                + (int) (Math.random() * 1000 * 1000);
        return new RequestToken2(seed, slotId, format);
    }
}
