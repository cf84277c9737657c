/*
 * Pairs an ad markup with its display format and tracks whether it is active and when it was last
 * shown, each accessor synchronized on the instance.
 */
package com.ad.media;

import com.ads.media.playback.markup.AdMarkup;

final class ActiveAd {
    final AdMarkup ad;
    final AdFormat format;

    private boolean active;
    private long lastShownTime;

    ActiveAd(AdMarkup adMarkup, AdFormat format) {
        ad = adMarkup;
        this.format = format;
        // New instances start active; only deactivate changes the flag, and nothing sets it back.
        active = true;
        lastShownTime = 0;
    }

    final synchronized long getLastShownTime() {
        return lastShownTime;
    }

    final synchronized void setLastShownTime(long time) {
        lastShownTime = time;
    }

    final synchronized boolean isActive() {
        return active;
    }

    final synchronized void deactivate() {
        active = false;
    }

}
