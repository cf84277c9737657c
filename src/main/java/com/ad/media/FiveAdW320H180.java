package com.ad.media;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.LayoutConfig;

/**
 * Public view for one W320_H180 ad slot: a 16:9 frame showing the movie with its buttons. It is
 * as wide as given at construction, or else as its parent allows. The app starts the load with
 * controller.load() and controller.campaignStore.attachSource(controller.adSession, new
 * ControllerLoadListener(controller, new ReadyListener(view))).
 */
public final class FiveAdW320H180 extends FrameLayout implements AdApi {
    public final AdController controller;
    private final ConnectivityMonitor monitor;
    private final int logicalWidth;
    private FiveAdListener listener = null;

    /**
     * Shows the loaded ad in the view: builds the movie view and the buttons at the view's size.
     */
    public static final class ReadyListener implements AdReadyListener {
        private final FiveAdW320H180 view;

        public ReadyListener(FiveAdW320H180 view) {
            this.view = view;
        }

        @Override
        public final void onAdReady(ActiveAd ad) {
            view.showAd(ad);
        }
    }

    public FiveAdW320H180(Activity activity, String slotId) {
        this(activity, slotId, 0);
    }

    /**
     * width is the view's width in pixels; 0 takes the width the parent gives.
     */
    public FiveAdW320H180(Activity activity, String slotId, int width) {
        super(activity);
        try {
            this.logicalWidth = width;
            this.monitor = AdManager.getInstance().monitor;
            this.controller = new AdController(activity, monitor.store, slotId, AdFormat.W320_H180, this,
                    monitor.adController, monitor.adRequester, monitor.adRenderer, monitor.playbackCoordinator,
                    monitor.currentRequest, monitor.receiverRegistered);
        } catch (Throwable t) {
            Logger.logError(t);
            throw t;
        }
    }

    public final void setListener(FiveAdListener listener) {
        try {
            this.listener = listener;
            controller.listener.set(new ListenerRelay(this, listener));
        } catch (Throwable t) {
            Logger.logError(t);
            throw t;
        }
    }

    public final FiveAdListener getListener() {
        return listener;
    }

    /**
     * Takes the given width, or the incoming one, and the 16:9 height that goes with it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = logicalWidth > 0 ? logicalWidth : MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width * 180 / 320, MeasureSpec.EXACTLY));
    }

    final void showAd(ActiveAd ad) {
        try {
            int width = logicalWidth > 0 ? logicalWidth : getWidth();
            if (width <= 0) {
                width = monitor.networkChecker.getScreenWidth();
            }
            int height = width * 180 / 320;
            // The creative is scaled to the frame's width. The W320_H180 sizes are 16:9 like the
            // frame, so the movie fills it and sits at offset 0.
            LayoutConfig layout = ad.ad.layoutConfig;
            int contentHeight = width * layout.height / layout.width;
            AdSizes sizes = new AdSizes(new AdSizes.Size(width, height), new AdSizes.Frame(0, 0),
                    new AdSizes.Size(width, contentHeight), new AdSizes.Frame(width, height));
            controller.layoutParams.set(sizes);

            OverlayAdView overlay = new OverlayAdView(getContext(), monitor.resourceLoader, monitor.eventPump,
                    monitor.requestFactory, ad, sizes, this, controller, monitor.listenerDispatcher);
            controller.player.set(overlay);
            addView(overlay, new FrameLayout.LayoutParams(width, height));
            overlay.setSoundOn(controller.soundEnabled.get());
            overlay.onFrameReady();
            // Moat starts once the creative is ready when it tracks from load; an impression start
            // is left to onVideoStart.
            Runnable startCallback = MoatLoader.getState() == MoatState.READY && ad.ad.extras != null
                    && ad.ad.extras.tracking != null && ad.ad.extras.tracking.timing == AdMarkup.TrackingTiming.OnLoad
                    ? controller.createMoatStartTask() : null;
            overlay.startWithCallback(startCallback);
            controller.showOverlays(ad, sizes);
        } catch (Throwable t) {
            Logger.logError(t);
            controller.reportError(com.ads.playback.ErrorCode.ASSERTION_ERROR, 0, "show failed: " + t);
        }
    }
}
