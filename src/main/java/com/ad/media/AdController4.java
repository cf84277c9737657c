/*
 * Connects a loaded ad to the on-screen overlay and to the playback controller. The constructor
 * takes its collaborators from the ConnectivityMonitor and builds the VideoAdController; when
 * onAdReady later fires, it finds this slot's ad block, builds a CreativeView, wires a web-view
 * listener for HTML creatives and a click listener that turns template actions into player calls,
 * then initializes the overlay, sets its template and attaches the creative to the player.
 * computeScaledHeight lets the container size itself from that template.
 */
package com.ad.media;

import android.content.Context;
import android.util.Log;

import com.ads.playback.ErrorCode;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.template.AdTemplate;
import com.ads.media.playback.markup.template.ClickableArea;
import com.ad.media.playback.util.TaskScheduler;

class AdController4 implements AdReadyListener {
    /**
     * Only used as a prefix in the error message sent when no ad block is found.
     */
    private static final String TAG = "com.a.a.dw";
    private static final AdFormat CUSTOM_LAYOUT_TYPE = AdFormat.CUSTOM_LAYOUT;
    private final Context context;
    final AdOverlayView2 adView;
    private final Storage storage;
    private final ErrorReporter errorReporter;
    private final FrequencyCapStore capStore;
    private final TaskScheduler scheduler;
    private final CallbackNotifier callbackNotifier;
    final VideoAdController player;

    @Override
    public final void onAdReady(final ActiveAd ad) {
        // Without this slot's block, or without its template in tracking, the error is reported at
        // position 0 and the overlay is left untouched.
        AdMarkup.AdBlock adBlock = AdMarkup.findAdBlock(ad.ad, this.player.slotId);
        if (adBlock == null || adBlock.tracking == null) {
            this.player.reportError(ErrorCode.ASSERTION_ERROR, 0, TAG + ": no ad found.");
            return;
        }
        final CreativeView creativeView = CreativeView.create(this.context, this.storage, this.errorReporter, this.capStore, ad, this.player, this.callbackNotifier);
        // Only creatives that contain an HTML element get a web view listener
        final WebViewAd.WebViewListener webViewListener = CreativeUtil.hasHtmlCreative(adBlock.tracking) ? new WebViewAd.WebViewListener() {
            @Override
            public final void onClick() {
                AdController4.this.player.clickAtCurrentPosition();
            }

            @Override
            public final void onAnswer2(int answer) {
                // Answers and errors from the web content are stamped with the creative's current
                // playback position.
                AdController4.this.player.onAnswer(creativeView.getPlaybackPosition(), answer);
            }

            @Override
            public final void onError(Throwable error) {
                AdController4.this.player.reportError(ErrorCode.ASSERTION_ERROR, creativeView.getPlaybackPosition(), Log.getStackTraceString(error));
            }

            @Override
            public final void onClose() {
                AdController4.this.player.closeAdAtPosition();
            }
        } : null;

        AdOverlayView2.OnAdClickListener clickListener = new AdOverlayView2.OnAdClickListener() {
            @Override
            public final void onClick(ClickableArea area, int playbackPosition) {
                // Each template action maps to exactly one player call; actions not listed fall to
                // default and are ignored.
                switch (area.action) {
                    case OPEN_URL:
                        // An OPEN_URL area without a URL does nothing.
                        if (area.url != null) {
                            AdController4.this.player.openUrl(playbackPosition, area.url);
                            return;
                        }
                        return;
                    case PLAY_IN_FULLSCREEN:
                        AdController4.this.player.enterFullScreen(playbackPosition);
                        return;
                    case REDIRECT:
                        AdController4.this.player.onClick(playbackPosition);
                        return;
                    case CLOSE:
                        AdController4.this.player.onClose(playbackPosition);
                        return;
                    case TOGGLE_SOUND:
                        // Flips whatever soundOn value the player holds at the moment of the
                        // click.
                        AdController4.this.player.setSoundEnabled(!AdController4.this.player.soundOn.get());
                        return;
                    case REPLAY:
                        AdController4.this.player.rewindPlayback();
                        return;
                    case PAUSE_RESUME:
                        // Pause or resume is chosen from whether the creative view is playing when
                        // the area is clicked.
                        if (creativeView.isPlaying()) {
                            AdController4.this.player.pausePlayback();
                            return;
                        } else {
                            AdController4.this.player.resumePlayback();
                            return;
                        }
                    default:
                        return;
                }
            }
        };

        this.adView.initialize(creativeView, ad, webViewListener, clickListener, null);
        this.adView.setAdTemplate(adBlock.tracking);
        this.player.attachWebView(creativeView);
    }

    /**
     * Returns 0 unless the player is LOADED and the overlay has a template; otherwise scales by
     * the template ratio with integer division, so width 320 with a 16x9 template gives 320 * 9 /
     * 16 = 180 and width 100 gives 56.
     */
    final int computeScaledHeight(int width) {
        AdTemplate tmpl = this.adView.adTemplate;

        if (this.player.getState() != AdState.LOADED) {
            return 0;
        }
        if (tmpl == null) {
            return 0;
        }
        return width * tmpl.height / tmpl.width;
    }

    AdController4(Context context, String slotId, AdOverlayView2 adView, ConnectivityMonitor connectivityMonitor) {
        this.context = context;
        this.adView = adView;
        // These are references taken straight from the monitor's fields, so every controller built
        // from the same monitor shares them.
        this.storage = connectivityMonitor.resourceLoader;
        this.errorReporter = connectivityMonitor.eventPump;
        this.capStore = connectivityMonitor.requestFactory;
        this.scheduler = connectivityMonitor.scheduler;
        this.callbackNotifier = connectivityMonitor.listenerDispatcher;
        // The player is an anonymous subclass so that a view-through also lays out the overlay
        // elements again.
        this.player = new VideoAdController(this.context, connectivityMonitor.store, this.capStore, slotId, CUSTOM_LAYOUT_TYPE, this.adView, connectivityMonitor.adController, connectivityMonitor.adRequester, connectivityMonitor.adRenderer, connectivityMonitor.playbackCoordinator, connectivityMonitor.currentRequest, connectivityMonitor.receiverRegistered) {
            @Override
            public final void onViewThrough(int pos) {
                super.onViewThrough(pos);
                AdOverlayView2 overlay = AdController4.this.adView;

                // super runs first; the relayout happens only when the overlay already has a
                // controller, and uses that controller's playback position and the overlay's
                // current size.
                if (overlay.controller != null) {
                    overlay.layoutElements(overlay.controller.getPlaybackPosition(), overlay.getWidth(), overlay.getHeight());
                }
            }
        };
    }
}
