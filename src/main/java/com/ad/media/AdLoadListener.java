/*
 * Turns a load result into calls on VideoAdController. On success it attaches the ad, queues a
 * LoadJob, hands the ad to the ready listener and then completes the load. On failure it reports
 * the error code.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.work.jobs.LoadJob;

final class AdLoadListener implements LoadListener {
    final VideoAdController controller;
    final AdReadyListener listener;
    final boolean laaFlag;

    AdLoadListener(final VideoAdController controller, final AdReadyListener listener) {
        this.controller = controller;
        this.listener = listener;
        this.laaFlag = false;
    }

    @Override
    public void onSuccess(final ActiveAd ad) {
        controller.attachAd(ad);
        controller.eventNotifier.enqueue(ad.ad, controller, new LoadJob());
        listener.onAdReady(ad);
        // laaFlag is always false here, so the LOAD beacon never carries an "laa" parameter.
        controller.finishLoad(ad, laaFlag);
    }

    @Override
    public void onError(final ErrorCode code) {
        controller.reportError(code, 0, null);
    }
}
