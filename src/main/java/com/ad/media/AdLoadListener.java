package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.work.jobs.LoadJob;

/**
 * Order matters: attachAd makes the ad and tracker current before listeners run. finishLoad then
 * moves LOADING to LOADED and sends the load beacon. laaFlag is always false here.
 */
final class AdLoadListener implements LoadListener {
    final VideoAdController controller;
    final AdReadyListener listener;
    final boolean laaFlag;

    AdLoadListener(final VideoAdController cq1, final AdReadyListener cs1) {
        this.controller = cq1;
        this.listener = cs1;
        this.laaFlag = false;
    }

    @Override
    public void onSuccess(final ActiveAd av1) {
        controller.attachAd(av1);
        controller.eventNotifier.enqueue(av1.ad, controller, new LoadJob());
        listener.onAdReady(av1);
        controller.finishLoad(av1, laaFlag);
    }

    @Override
    public void onError(final ErrorCode code) {
        controller.reportError(code, 0, null);
    }
}
