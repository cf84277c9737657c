/*
 * Public ad view for one slot, built on AdContainerView with a new AdController4 and overlay. Its
 * getters read the state and the current ad from the controller's VideoAdController, setListener
 * installs a ListenerRelay in that player's adListener, and loadAd starts loading through the
 * player. The public constructor takes its ConnectivityMonitor from the AdManager singleton; the
 * tag is only stored here.
 */
package com.ad.media;

import android.content.Context;

public final class FiveAdView extends AdContainerView implements AdApi {
    private FiveAdListener listener;
    private String fiveAdTag;

    public final FiveAdListener getListener() {
        return this.listener;
    }

    public final void setListener(FiveAdListener listener) {
        try {
            this.listener = listener;
            AdController4 adController = this.adController;
            // Each call wraps the new listener, null included, in a new relay that replaces the
            // player's previous one.
            ListenerRelay listenerRelay = new ListenerRelay(this, this.listener);
            adController.player.adListener.set(listenerRelay);
        } catch (Throwable th) {
            Logger.logError(th);
            throw th;
        }
    }

    public final String getSlotId() {
        return this.adController.player.slotId;
    }

    public final AdState getState() {
        return this.adController.player.getState();
    }

    public final CreativeType getCreativeType() {
        // Reports NOT_LOADED while the player has no current ad, otherwise that ad's adSource.
        CreativeType creativeType = CreativeType.NOT_LOADED;
        ActiveAd activeAd = this.adController.player.getCurrentAd();
        if (activeAd != null) {
            return activeAd.ad.adSource;
        }
        return creativeType;
    }

    public final String getAdParameter() {
        // Returns null when currentAd holds no ad, else the ad's callToAction.
        ActiveAd activeAd = this.adController.player.currentAd.get();
        if (activeAd == null) {
            return null;
        }
        return activeAd.ad.callToAction;
    }

    public final String getAdvertiserName() {
        ActiveAd activeAd = this.adController.player.getCurrentAd();

        // Falls back to an empty string, not null, when the ad or its mimeType is missing.
        if (activeAd == null || activeAd.ad == null || activeAd.ad.mimeType == null) {
            return "";
        }
        return activeAd.ad.mimeType;
    }

    @Deprecated
    public final void loadAd() {
        try {
            AdController4 adController = this.adController;
            VideoAdController videoAdController = adController.player;
            // The load listener only goes to the ad cache when beginLoad() returns true.
            // Otherwise the call does nothing.
            AdLoadListener loadListener = new AdLoadListener(videoAdController, adController);
            if (videoAdController.beginLoad()) {
                videoAdController.viewabilityTracker.attachSource(videoAdController.trackingSession, loadListener);
            }
        } catch (Throwable th) {
            // Errors are logged and then rethrown to the caller.
            Logger.logError(th);
            throw th;
        }
    }

    public FiveAdView(Context context, String slotId) {
        this(context, slotId, (byte) 0);
    }

    private FiveAdView(Context context, String slotId, byte b) {
        // Views built through the public constructor all share the monitor of
        // AdManager.getInstance().
        this(context, slotId, AdManager.getInstance().monitor);
    }

    private FiveAdView(Context context, String slotId, ConnectivityMonitor connectivityMonitor) {
        super(context, new AdController4(context, slotId, new AdOverlayView2(context, connectivityMonitor), connectivityMonitor));
        this.listener = null;
        this.fiveAdTag = null;
    }

    public final String getFiveAdTag() {
        return this.fiveAdTag;
    }

    public final void setFiveAdTag(String fiveAdTag) {
        this.fiveAdTag = fiveAdTag;
    }
}
