/*
 * Connects a load result to an AdController. On success it binds the ad, queues the load job,
 * tells the ready listener and then calls onAdLoaded; on failure it reports the error at position
 * 0.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.work.jobs.LoadJob;

public final class ControllerLoadListener implements LoadListener {
    final AdController controller;
    final AdReadyListener readyListener;
    /**
     * Set only to false, so loads through this listener never add laa=1.
     */
    final boolean flagged;

    public ControllerLoadListener(AdController controller, AdReadyListener readyListener) {
        this.controller = controller;
        this.readyListener = readyListener;
        flagged = false;
    }

    @Override
    public final void onSuccess(ActiveAd ad) {
        this.controller.bindAd(ad);
        this.controller.eventLogger.enqueue(ad.ad, this.controller, new LoadJob());
        this.readyListener.onAdReady(ad);
        this.controller.onAdLoaded(ad, this.flagged);
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        this.controller.reportError(errorCode, 0, null);
    }
}
