/*
 * Drives one ad placement through its lifecycle. load() moves the state from NOT_LOADED to
 * LOADING, a load listener then calls bindAd and onAdLoaded to reach LOADED, the player's
 * callbacks report progress, pauses, clicks and completion, and close() ends at CLOSED. Any
 * failure goes through reportError, which sets ERROR, sends an error request and releases the
 * player. State is checked and changed only under lock, while the ad, player, listener and sound
 * flag sit in atomic references so callbacks on other threads can read them without locking. View
 * work and the viewability session calls are pushed to the main looper through mainHandler.
 */
package com.ad.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.progress.DisplayMode;
import com.ad.media.playback.progress.TimingTracker;
import com.ad.media.playback.progress.ProgressTracker;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.AdMarkup.AdBlock;
import com.ads.media.playback.markup.AdMarkup.AdBlock.PostMovieEvent;
import com.ads.media.playback.markup.AdMarkup.AdBlock.ThresholdConfig;
import com.ads.media.playback.markup.AdMarkup.TrackingTiming;
import com.ads.media.playback.markup.AdMarkup.EventTracking;
import com.ads.media.playback.markup.AdMarkup.TrackingUrl;
import com.ads.media.playback.markup.AdMarkup.ViewabilityMode;
import com.ad.media.playback.model.RedirectType;
import com.ad.media.playback.model.CountTrigger;
import com.ad.media.playback.model.PlayerType;
import com.ad.media.playback.model.CountLimit;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ads.media.playback.markup.tracking.TrackingEntry;
import com.ads.media.playback.markup.tracking.TrackingRule;
import com.ad.media.playback.model.tracking.TrackingEventType;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ad.media.playback.error.ParseException;
import com.ad.media.playback.log.LogSink;
import com.ad.media.playback.work.jobs.CloseJob;
import com.ad.media.playback.work.jobs.CompleteJob;
import com.ad.media.playback.work.jobs.UpdateJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AdController implements LoadCallback, ResultCallback3 {
    /**
     * Prefix joined to every assertion-error message.
     */
    static final String logTag = "";
    /**
     * Current overlay player; releasePlayer swaps it to null with getAndSet, so only one caller
     * ever releases a given view.
     */
    final AtomicReference<OverlayAdView> player = new AtomicReference<>(null);
    final AtomicReference<ListenerRelay> listener = new AtomicReference<>(null);
    /**
     * Sent with every beacon and error request; starts true, then load() overwrites it from the
     * manager's global sound setting.
     */
    final AtomicBoolean soundEnabled = new AtomicBoolean(true);
    /**
     * Set by bindAd; most handlers read it first and report ASSERTION_ERROR when it is still null.
     */
    final AtomicReference<ActiveAd> loadedAd = new AtomicReference<>(null);
    /**
     * Read by replay to redraw the overlay buttons; showOverlays does nothing while it is null.
     */
    final AtomicReference<AdSizes> layoutParams = new AtomicReference<>(null);
    /**
     * Guards state and the three overlay view fields; load, close, onAdLoaded, onImpression and
     * getState touch state only while holding it.
     */
    final Object lock = new Object();
    /**
     * Tracking rules added by onAdLoaded; trackEvent scans the whole list for each event it fires.
     */
    final List<TrackingRule> trackers = new ArrayList<>();
    public final CacheManager campaignStore;
    final AdController2 beaconSender;
    final Dispatcher eventLogger;
    public final RequestToken2 adSession;
    protected final LogSink request;
    final AdRequestSerializer urlBuilder;
    final String slotId;
    final FrameLayout container;
    final boolean directLaunch;
    /**
     * Events that may legitimately repeat (clicks, rewinds, pauses, resumes); trackEvent resends
     * their URLs every time instead of once.
     */
    private final Set<TrackingEventType> unlimitedEvents = new HashSet<>(Arrays.asList(TrackingEventType.CLICK_BEACON, TrackingEventType.REWIND, TrackingEventType.PAUSE, TrackingEventType.RESUME));
    /**
     * For each event, the URLs already sent, used to drop repeats for events outside
     * unlimitedEvents.
     */
    private final EnumMap<TrackingEventType, Set<String>> firedEvents = new EnumMap<>(TrackingEventType.class);
    /**
     * Error slot shared with the caller; when set, load refuses to start and reportError reports
     * it in place of the code it was given.
     */
    private final AtomicReference<ErrorCode> externalError;
    final Handler mainHandler;
    final Context context;
    /**
     * Keeps the VIEW_THROUGH beacon and VT_100 URLs to one send, even when a replay reaches the
     * end again.
     */
    private boolean viewThroughFired = false;
    /**
     * Null until bindAd; onMovieTimeUpdate, onViewThrough, onProgress, onPause and onStalled call
     * it without a null check, so bindAd must run first.
     */
    ProgressTracker progressTracker = null;
    /**
     * Highest visible ratio seen by onProgress, e.g. updates of 0.4, 0.9 and 0.5 leave 0.9; sent
     * with every beacon and with the click redirect URL.
     */
    double maxVisibleRatio = 0;
    AdState state = AdState.NOT_LOADED;
    /**
     * Viewability session; stays null until the task from createMoatStartTask builds it, and every
     * event dispatch is skipped while it is null.
     */
    MoatLoader.MoatTracker moatSession = null;
    /**
     * Each quartile event is sent at most once per controller, because replay does not reset these
     * flags.
     */
    private boolean firstQuartileFired, midpointFired, thirdQuartileFired;
    /**
     * Overlay buttons added by showOverlays and removed by onViewThrough; a null field is what
     * lets showOverlays create the button again.
     */
    private View topLeftView = null;
    private View topRightView = null;
    private FrameLayout bottomRightView = null;
    /**
     * End card whose view, when present, takes the sound button's click listener in setSound;
     * replay releases it.
     */
    OverlayController endCard = null;
    /**
     * Last external error seen by onUpdate, so each newly set code is reported once rather than on
     * every update.
     */
    private ErrorCode lastError = null;

    /**
     * Only stores its collaborators; the session token is built from the global app id, the slot
     * and the format, and mainHandler targets the main looper for all view and viewability work.
     */
    AdController(final Context context, LogSink request, String slotId, AdFormat adFormat, final FrameLayout container, CacheManager campaignStore, AdRequestSerializer urlBuilder, AdController2 beaconSender, Dispatcher eventLogger, AtomicReference<ErrorCode> externalError, boolean directLaunch) {
        this.context = context;
        this.request = request;
        this.slotId = slotId;
        this.container = container;
        this.campaignStore = campaignStore;
        this.urlBuilder = urlBuilder;
        this.beaconSender = beaconSender;
        this.eventLogger = eventLogger;
        this.externalError = externalError;
        this.directLaunch = directLaunch;
        adSession = RequestToken2.create(AdManager.getInstance().config.appId, slotId, adFormat);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the lifecycle and returns whether loading may proceed. It fails with the external
     * error when one is set, or with INVALID_STATE unless the state is NOT_LOADED, so a second
     * call is refused; on success it moves to LOADING and applies the global sound setting.
     */
    public final boolean load() {
        ErrorCode externalError = this.externalError.get();
        if (externalError != null) {
            reportError(externalError, 0, null);
            return false;
        }
        // Runs before the state check, so a ready store starts beacon sending even on a call that
        // is then refused.
        if (campaignStore.isReady())
            beaconSender.start();
        synchronized (lock) {
            if (state != AdState.NOT_LOADED) {
                reportError(ErrorCode.INVALID_STATE, 0, null);
                return false;
            }
            state = AdState.LOADING;
        }
        setSound(AdManager.getInstance().isSoundEnabled());
        return true;
    }

    /**
     * Central failure path: forces ERROR whatever the current state, prefers the external error
     * over errorCode, and sends an error request carrying whatever ad details exist, with nulls
     * when no ad is bound. It then fires ERROR tracking URLs, gives the listener only the error's
     * category, and finally releases the player.
     */
    final void reportError(ErrorCode errorCode, int playbackPosition, String message) {
        synchronized (lock) {
            state = AdState.ERROR;
        }
        ErrorCode externalError = this.externalError.get();
        if (externalError != null) {
            errorCode = externalError;
        }
        ActiveAd loadedAd = this.loadedAd.get();
        beaconSender.requestAd(adSession, slotId, errorCode, message, (loadedAd != null) ? loadedAd.ad : null, (loadedAd != null) ? loadedAd.format : null, (loadedAd != null) ? Long.valueOf(loadedAd.getLastShownTime()) : null, Boolean.valueOf(soundEnabled.get()), playbackPosition);
        trackEvent(TrackingEventType.ERROR);
        ListenerRelay listener = this.listener.get();
        if (listener != null)
            listener.notifyError(ErrorCode.getCategory(errorCode));
        // Posted rather than run inline because releasing the player clears views in the
        // container, and reportError is called from any thread.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                releasePlayer();
            }
        });
    }

    /**
     * Builds the redirect URL and launch intent on a new thread, because the store update and URL
     * building run there, then picks one of three launch routes. The listener hears of the click
     * only after the chosen route has run.
     */
    private void handleClick(final int position) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            this.reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": sizedAd is null on onClick()");
            return;
        }
        final ListenerRelay relay = listener.get();
        final boolean soundOn = soundEnabled.get();
        final String slotId = this.slotId;
        // CLICK_BEACON is in unlimitedEvents, so every click resends its tracking URLs.
        trackEvent(TrackingEventType.CLICK_BEACON);
        SafeTask r = new SafeTask() {
            @Override
            final void execute() {
                // The store's answer is passed on to the URL builder as the storeMatched
                // parameter.
                boolean storeMatched = campaignStore.updateTrack(slotId, loadedAd.ad.videoConfig);
                String url = urlBuilder.buildRedirectUrl(loadedAd, adSession, BeaconType.REDIRECT, DisplayMode.NORMAL, soundOn, position, maxVisibleRatio, storeMatched, null, null);
                Uri uri = Uri.parse(url);
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required for startActivity when the context is not an Activity.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (AdManager.getInstance().config.appId.equals("46")) {
                    // for this app id the browser launch is handed to the AdManager
                    AdManager.getInstance().setPendingTask(new StartActivityTask(context, browserIntent));
                    // The pending task stays set only until this posted task runs, which notifies
                    // the listener and then clears it.
                    mainHandler.post(new SafeTask() {
                        @Override
                        final void execute() {
                            if (relay != null) {
                                relay.notifyClick();
                            }
                            AdManager.getInstance().setPendingTask(null);
                        }
                    });
                } else if (directLaunch) {
                    // The manager opens the intent for this slot; on this route the listener is
                    // notified from the click thread, not the main thread.
                    AdManager.getInstance().openRedirect(slotId, browserIntent);
                    if (relay != null) {
                        relay.notifyClick();
                    }
                } else {
                    // Default route: the ad's closeConfig decides where the click goes, and the
                    // work is posted to the main thread because it starts activities.
                    final SafeTask r = new SafeTask() {
                        @Override
                        final void execute() {
                            RedirectType redirectType = loadedAd.ad.closeConfig;
                            if (redirectType == RedirectType.REDIRECT_IN_BROWSER) {
                                context.startActivity(browserIntent);
                            } else if (redirectType == RedirectType.REDIRECT_IN_WEBVIEW) {
                                // in-webview redirects are not opened from here
                            } else if (redirectType == RedirectType.BEACON) {
                                sendRedirectBeacon(position);
                            } else if (redirectType == RedirectType.REDIRECT_TO_APP) {
                                // The title field carries the app URI, parsed with the intent
                                // scheme; a null title falls back to the browser intent.
                                String appUrl = loadedAd.ad.title;
                                if (appUrl != null) {
                                    sendRedirectBeacon(position);
                                    try {
                                        Intent appIntent = Intent.parseUri(appUrl, Intent.URI_INTENT_SCHEME);
                                        // Limits the parsed intent to browsable targets and strips
                                        // any component or selector named in the URI, so it
                                        // resolves only through intent filters; any parse or
                                        // launch failure falls back to the browser intent.
                                        appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        appIntent.setComponent(null);
                                        appIntent.setSelector(null);
                                        context.startActivity(appIntent);
                                    } catch (Throwable e) {
                                        context.startActivity(browserIntent);
                                    }
                                } else {
                                    context.startActivity(browserIntent);
                                }
                            }
                            if (relay != null) {
                                relay.notifyClick();
                            }
                        }
                    };
                    mainHandler.post(r);
                }
            }
        };
        // Each click starts its own thread, so handleClick returns at once.
        new Thread(r).start();
    }

    /**
     * Allowed only from LOADED or ERROR and moves to CLOSED under lock, so a repeated close
     * reports INVALID_STATE. It then queues the close job, sends the CLOSE beacon and URLs, stops
     * the viewability session, releases the player, notifies the listener and deactivates the ad.
     */
    final void close(int position) {
        synchronized (lock) {
            if (state != AdState.LOADED && state != AdState.ERROR) {
                reportError(ErrorCode.INVALID_STATE, position, null);
                return;
            }
            state = AdState.CLOSED;
        }
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": sizedAd is null on onClose()");
            return;
        }
        eventLogger.enqueue(loadedAd.ad, this, new CloseJob());
        sendTimedBeacon(BeaconType.CLOSE, position);
        trackEvent(TrackingEventType.CLOSE);
        sendMoatEvent(MoatLoader.AdEventType.AD_EVT_STOPPED, position);
        releasePlayer();
        ListenerRelay listener = this.listener.get();
        if (listener != null)
            listener.notifyClose();
        if (isMoatTracking()) {
            // Goes through the runner's main-thread helper, like the other session calls such as
            // setVolume.
            MoatLoader.runOnMainThread("stop tracking", new MoatLoader.MoatTask() {
                @Override
                public final void run() throws WrappedException {
                    moatSession.stopTracking();
                }
            });
        }
        loadedAd.deactivate();
    }

    /**
     * Notifies the listener, then starts viewability when the runner is ready and the ad has
     * tracking extras. With Impression timing and no session yet, the session is created on the
     * main thread and that task sends START itself; otherwise START goes to any existing session,
     * which is a no-op when there is none.
     */
    @Override
    public final void onVideoStart() {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            this.reportError(ErrorCode.ASSERTION_ERROR, 0, logTag + ": sizedAd is null on onVideoStart()");
            return;
        }
        ListenerRelay listener = this.listener.get();
        if (listener != null)
            listener.notifyVideoStart();
        if (MoatLoader.getState() == MoatState.READY && loadedAd.ad.extras != null && loadedAd.ad.extras.tracking != null) {
            if (loadedAd.ad.extras.tracking.timing == TrackingTiming.Impression) {
                if (moatSession == null)
                    mainHandler.post(createMoatStartTask());
            } else {
                dispatchMoatEvent(MoatLoader.AdEventType.AD_EVT_START, null);
            }
        }
    }

    /**
     * Feeds the position to the progress tracker, which fires the timing beacons, and while a
     * viewability session exists sends each quartile once. The marks come from ad.priority, used
     * here as the duration, by integer division: with 10000 the marks are 2500, 5000 and 7500, and
     * a first update at 5001 fires both the first quartile and the midpoint in the same call.
     */
    @Override
    public final void onMovieTimeUpdate(int position) {
        ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            this.reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": loadedAd is null on onMovieTimeUpdate()");
            return;
        }
        progressTracker.onTimeUpdate(position);
        if (isMoatTracking()) {
            loadedAd = this.loadedAd.get();
            if (loadedAd == null) {
                reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": loadedAd is null on sendMoatTimingBeaconsIfNeeded()");
                return;
            }
            AdMarkup ad = loadedAd.ad;
            if (position > ((ad.priority * 1) / 4) && !firstQuartileFired) {
                firstQuartileFired = true;
                sendMoatEvent(MoatLoader.AdEventType.AD_EVT_FIRST_QUARTILE, position);
            }
            if (position > ((ad.priority * 2) / 4) && !midpointFired) {
                midpointFired = true;
                sendMoatEvent(MoatLoader.AdEventType.AD_EVT_MID_POINT, position);
            }
            if (position > ((ad.priority * 3) / 4) && !thirdQuartileFired) {
                thirdQuartileFired = true;
                sendMoatEvent(MoatLoader.AdEventType.AD_EVT_THIRD_QUARTILE, position);
            }
        }
    }

    /**
     * Handles reaching the end of the movie: completes progress tracking, sends the view-through
     * beacon once, removes the overlay buttons, may record the campaign as shown and notifies the
     * listener. It then optionally replays, and finally sends COMPLETE and queues the complete
     * job.
     */
    @Override
    public final void onViewThrough(int position) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": sizedAd is null on onViewThrough()");
            return;
        }
        progressTracker.complete(position);
        if (!viewThroughFired) {
            viewThroughFired = true;
            sendTimedBeacon(BeaconType.VIEW_THROUGH, position);
            trackEvent(TrackingEventType.VT_100);
        }
        final ActiveAd ad2 = this.loadedAd.get();
        final OverlayAdView overlayAdView = this.player.get();
        // Buttons are removed only while a player is attached; clearing each field under lock lets
        // showOverlays create the button again on replay.
        if (ad2 != null && overlayAdView != null) {
            synchronized (lock) {
                if (topLeftView != null) {
                    container.removeView(topLeftView);
                    topLeftView = null;
                }
            }
            synchronized (lock) {
                if (topRightView != null) {
                    container.removeView(topRightView);
                    topRightView = null;
                }
            }
            synchronized (lock) {
                if (bottomRightView != null) {
                    container.removeView(bottomRightView);
                    bottomRightView = null;
                }
            }
        }

        // The track is recorded here when the end-card trigger is absent, NONE or VIEW_THROUGH;
        // with a START trigger onImpression records it instead.
        if (loadedAd.ad.endCard == null ||
                loadedAd.ad.endCard == CountTrigger.NONE || loadedAd.ad.endCard == CountTrigger.VIEW_THROUGH
        ) {
            campaignStore.addTrack(loadedAd.ad.videoConfig);
            beaconSender.start();
        }

        ListenerRelay listener = this.listener.get();
        if (listener != null) {
            listener.notifyViewThrough();
        }
        AdBlock adStatus = getAdStatus();
        // A missing ad block or media section means no post-movie action.
        PostMovieEvent postMovieEvent = (adStatus == null || adStatus.media == null) ? PostMovieEvent.NONE : adStatus.media.movieEvent;

        // A replay restarts the player before COMPLETE is dispatched below.
        switch (postMovieEvent) {
            case REPLAY_WITH_BEACON:
                replay(position, true);
                break;
            case REPLAY_WITHOUT_BEACON:
                replay(position, false);
                break;
            default:
                break;
        }
        dispatchMoatEvent(MoatLoader.AdEventType.AD_EVT_COMPLETE, null);
        eventLogger.enqueue(loadedAd.ad, this, new CompleteJob());

    }

    /**
     * Needs progressTracker from bindAd; the ratio maximum is kept for later beacons.
     */
    @Override
    public final void onProgress(long elapsedTime, double visibleRatio) {
        maxVisibleRatio = Math.max(maxVisibleRatio, visibleRatio);
        progressTracker.onProgress(elapsedTime, visibleRatio);
    }

    /**
     * Called when a resource is found to be inaccessible: reports the error at the player's
     * current position, or 0 with no player, then lets the campaign store handle the file.
     */
    @Override
    public final void onComplete(AdMarkup adMarkup, PartialFile file, ErrorCode errorCode) {
        OverlayAdView overlayview = this.player.get();
        this.reportError(errorCode, overlayview != null ? overlayview.getPlaybackPosition() : 0, "onInaccessibleResourceFound");
        this.campaignStore.handleInaccessible(adMarkup, file, errorCode);
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        reportError(errorCode, 0, null);
    }

    // events outside unlimitedEvents send each url only once
    private void trackEvent(TrackingEventType event) {
        // Does nothing before an ad is bound, so for example an ERROR raised during load sends no
        // tracking URLs.
        ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null)
            return;
        for (TrackingRule entry : trackers) {
            if (entry.event == event) {
                String url = entry.url;

                if (!unlimitedEvents.contains(event)) {
                    if (!firedEvents.containsKey(event)) {
                        firedEvents.put(event, new HashSet<String>());
                    }
                    // Set.add returns false for a URL already recorded, so a second IMPRESSION
                    // skips the URLs the first one sent, and two rules sharing one URL send it
                    // once.
                    if (!firedEvents.get(event).add(url))
                        continue;
                }
                beaconSender.enqueueEvent(url);
            }
        }
    }

    /**
     * Every beacon ends here; the bound ad is passed as it is, together with the current sound
     * flag and maxVisibleRatio.
     */
    final void sendBeacon(BeaconType beaconType, long position, TrackingPoint vendor, Map<String, String> extraParams) {
        beaconSender.logEvent(loadedAd.get(), adSession, soundEnabled.get(), position, maxVisibleRatio, beaconType, DisplayMode.NORMAL, vendor, extraParams);
    }

    /**
     * Reached from a vendor TimingTracker: sends the vendor's timed beacon when the markup has
     * one, plus every URL rule for that vendor, without the once-only filter used by trackEvent.
     */
    private void sendPlayTimeBeacons(long elapsed, TrackingPoint vendor) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, (int) elapsed, logTag + ": loadedAd is null on sendPlayTimeBeacons()");
            return;
        }
        TrackingEntry timedTracker = loadedAd.ad.findTrackingFor(vendor);
        if (timedTracker != null)
            sendBeacon(timedTracker.beaconType, elapsed, vendor, null);
        for (TrackingRule entry : loadedAd.ad.getEventTrackersFor(vendor)) {
            beaconSender.enqueueEvent(entry.url);
        }
    }

    /**
     * Fired by the start-point TimingTracker. It requires LOADED, stamps the last shown time,
     * sends the impression beacon and URLs, updates the campaign store according to skipConfig and
     * the end-card trigger, and notifies the listener only for IMAGE creatives.
     */
    private void onImpression(long position) {
        synchronized (lock) {
            if (state != AdState.LOADED) {
                reportError(ErrorCode.INVALID_STATE, 0, null);
                return;
            }
        }
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, 0, logTag + ": sizedAd is null on onImpression()");
            return;
        }
        loadedAd.setLastShownTime(System.currentTimeMillis());
        sendBeacon(BeaconType.IMPRESSION, position, loadedAd.ad.startTracking.point, null);
        trackEvent(TrackingEventType.IMPRESSION);

        if (loadedAd.ad.skipConfig == CountLimit.UNTIL_IMPRESSION) {
            campaignStore.removeTrack(loadedAd.ad.videoConfig);
        } else {
            if (loadedAd.ad.endCard == CountTrigger.START) {
                campaignStore.addTrack(loadedAd.ad.videoConfig);
            }
        }

        // Runs whichever store branch was taken above.
        beaconSender.start();

        if (loadedAd.ad.adSource == CreativeType.IMAGE) {
            ListenerRelay listenerRelay = listener.get();
            if (listenerRelay != null) {
                listenerRelay.notifyImpression();
            }
        }
    }

    /**
     * Fired by the end-point TimingTracker: sends the VIMP beacon at the end tracking point, then
     * the VIEWABLE_IMPRESSION URLs.
     */
    private void onViewableImpression(int position) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            this.reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": sizedAd is null on onResume()");
            return;
        }
        sendBeacon(BeaconType.VIMP, position, loadedAd.ad.endTracking.point, null);
        trackEvent(TrackingEventType.VIEWABLE_IMPRESSION);
        beaconSender.start();
    }

    /**
     * Must run before any playback callback. It stores the ad and builds the progress tracker
     * from, in order, the start-point tracker for the impression, the end-point tracker for the
     * viewable impression, and one tracker per vendor.
     */
    final void bindAd(final ActiveAd sizedAd) {
        loadedAd.set(sizedAd);
        final List<TimingTracker> measurers = new ArrayList<>();
        measurers.add(new TimingTracker(request, sizedAd.ad.startTracking.point, new TimingTracker.Callback() {
            @Override
            public final void onReached(long position, TrackingPoint vendor) {
                onImpression(position);
            }
        }, sizedAd.ad.videoConfig));
        measurers.add(new TimingTracker(request, sizedAd.ad.endTracking.point, new TimingTracker.Callback() {
            @Override
            public final void onReached(long position, TrackingPoint vendor) {
                onViewableImpression((int) position);
            }
        }, sizedAd.ad.videoConfig));
        measurers.addAll(createMeasurers(sizedAd));
        progressTracker = new ProgressTracker(measurers);
    }

    /**
     * Adds the ad's tracking rules first, even when the state check then fails. It requires
     * LOADING, moves to LOADED, sends the LOAD beacon with laa=1 when the flag is set, fires
     * LOADED URLs and notifies the listener.
     */
    final void onAdLoaded(ActiveAd ad, boolean loaded) {
        if (ad.ad.eventTrackers != null)
            trackers.addAll(ad.ad.eventTrackers);
        synchronized (lock) {
            if (state != AdState.LOADING) {
                reportError(ErrorCode.INVALID_STATE, 0, null);
                return;
            }
            state = AdState.LOADED;
        }
        Map<String, String> extraParams = new HashMap<>();
        if (loaded) {
            extraParams.put("laa", "1");
        }
        sendBeacon(BeaconType.LOAD, 0, null, extraParams);
        trackEvent(TrackingEventType.LOADED);
        ListenerRelay listenerRelay = listener.get();
        if (listenerRelay != null)
            listenerRelay.notifyLoaded();
    }

    /**
     * Returns the input unchanged when it holds no "{{"; otherwise replaces the four known
     * placeholders, e.g. "c={{CAMPAIGN_ID}}" with campaign 12 becomes "c=12", and any other
     * placeholder stays as written. This path needs a bound ad.
     */
    private String replaceMacros(String input) {
        if (!input.contains("{{"))
            return input;
        ActiveAd loadedAd = this.loadedAd.get();
        return input.replace("{{CAMPAIGN_ID}}", Integer.toString(loadedAd.ad.videoConfig.campaignId))
                .replace("{{CREATIVE_ID}}", Integer.toString(loadedAd.ad.videoConfig.creativeId))
                .replace("{{APP_ID}}", AdManager.getInstance().config.appId)
                .replace("{{SLOT_ID}}", slotId);
    }

    /**
     * One TimingTracker per vendor point, each routing its callback to sendPlayTimeBeacons.
     */
    private List<TimingTracker> createMeasurers(ActiveAd ad) {
        final List<TimingTracker> measurers = new ArrayList<>();
        for (TrackingPoint vendor : ad.ad.getVendors()) {
            measurers.add(new TimingTracker(request, vendor, new TimingTracker.Callback() {
                @Override
                public final void onReached(long position, TrackingPoint vendor) {
                    sendPlayTimeBeacons(position, vendor);
                }
            }, ad.ad.videoConfig));
        }
        return measurers;
    }

    /**
     * Beacon with no vendor and no extra parameters.
     */
    private void sendTimedBeacon(BeaconType beaconType, long playbackPosition) {
        sendBeacon(beaconType, playbackPosition, null, null);
    }

    /**
     * Skips the beacon and reports ASSERTION_ERROR when no ad is bound.
     */
    private void sendRedirectBeacon(int position) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, logTag + ": sizedAd is null on sendRedirectBeacon()");
            return;
        }
        sendTimedBeacon(BeaconType.REDIRECT, position);
    }

    /**
     * Uses the player's position when a player is attached, else 0.
     */
    private void reportPlayerError(ErrorCode errorCode, String message) {
        OverlayAdView overlayAdView = player.get();
        reportError(errorCode, (overlayAdView != null) ? overlayAdView.getPlaybackPosition() : 0, message);
    }

    private void sendMoatEvent(final MoatLoader.AdEventType eventType, final int position) {
        dispatchMoatEvent(eventType, Integer.valueOf(position));
    }

    /**
     * Drops the event when no session exists at call time. Called from another thread, it reposts
     * itself to the main looper, where the session is checked again. A null value builds an event
     * without a position, and failures raised by the session are swallowed.
     */
    private void dispatchMoatEvent(final MoatLoader.AdEventType eventType, final Integer value) {
        if (moatSession == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                MoatLoader.MoatEvent event;
                if (value != null) {
                    event = new MoatLoader.MoatEvent(eventType, value);
                } else {
                    event = new MoatLoader.MoatEvent(eventType);
                }
                moatSession.dispatchEvent(event);
            } catch (WrappedException ignored) {
            }
        } else {
            mainHandler.post(new SafeTask() {
                @Override
                final void execute() {
                    dispatchMoatEvent(eventType, value);
                }
            });
        }
    }

    /**
     * Stores the flag, sets the player's sound, re-attaches the click listener to the given button
     * and passes the volume to any viewability session as ONE or ZERO.
     */
    private void applySound(final boolean sound, FrameLayout nextSwitcher) {
        final OverlayAdView overlayAdView = this.player.get();
        this.soundEnabled.set(sound);
        if (overlayAdView != null)
            overlayAdView.setSoundOn(sound);
        if (nextSwitcher != null)
            AdViewUtils.attachClickListener(context, nextSwitcher, this);
        if (isMoatTracking()) {
            final Double volume = sound ? MoatLoader.MoatEvent.ONE : MoatLoader.MoatEvent.ZERO;
            MoatLoader.runOnMainThread("sound toggle to: " + volume, new MoatLoader.MoatTask() {
                @Override
                public final void run() throws WrappedException {
                    moatSession.setVolume(volume);
                }
            });
        }
    }

    private void releasePlayer() {
        // getAndSet ensures that a view released by reportError is not released again by close;
        // the container is cleared on every call.
        OverlayAdView overlayAdView = player.getAndSet(null);
        if (overlayAdView != null)
            overlayAdView.release();
        AdViewUtils.clear(container);
    }

    private boolean isMoatTracking() {
        return (moatSession != null);
    }

    final ActiveAd getLoadedAd() {
        return loadedAd.get();
    }

    /**
     * Checks the bound ad first, so no click thread is started without one.
     */
    final void onClick(int playbackPosition) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, playbackPosition, logTag + ": sizedAd is null on onClick()");
            return;
        }
        handleClick(playbackPosition);
    }

    @Override
    public final void onPlayerError(final int playbackPosition, ParseException e) {
        player.get();
        reportError(e.errorCode, playbackPosition, logTag + "" + e);
    }

    /**
     * Releases any end card, redraws the overlay buttons removed at view-through, and optionally
     * sends the REPLAY beacon and REWIND URLs, which may repeat. It then sends PLAYING at position
     * 0, restarts the player and notifies the listener.
     */
    final void replay(final int playbackPosition, boolean withBeacon) {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            this.reportError(ErrorCode.ASSERTION_ERROR, playbackPosition, logTag + ": sizedAd is null on onReplay()");
            return;
        }
        if (endCard != null)
            endCard.release();
        endCard = null;

        showOverlays(loadedAd, layoutParams.get());
        if (withBeacon) {
            sendTimedBeacon(BeaconType.REPLAY, playbackPosition);
            trackEvent(TrackingEventType.REWIND);
        }

        sendMoatEvent(MoatLoader.AdEventType.AD_EVT_PLAYING, 0);
        OverlayAdView overlayAdView = player.get();
        if (overlayAdView != null)
            overlayAdView.restart();
        ListenerRelay listener = this.listener.get();
        if (listener != null)
            listener.notifyReplay();
    }

    final void setSound(final boolean sound) {
        // The click listener goes to the end card's view while one exists, else to the
        // bottom-right button.
        applySound(sound, (endCard != null) ? endCard.getView() : bottomRightView);
    }

    /**
     * Saves the choice into the store's sound settings under lock, creating the settings object
     * when none exists, then applies it with the given button.
     */
    final void setSoundInLayout(final boolean sound, FrameLayout nextSwitcher) {
        synchronized (lock) {
            SoundSettings settings = campaignStore.getCallback();
            if (settings == null) {
                settings = new SoundSettings();
            }
            settings.soundMode = sound ? ViewabilityMode.ENABLED : ViewabilityMode.DISABLED;
            campaignStore.setCallback(settings);
        }
        applySound(sound, nextSwitcher);
    }

    final AdState getState() {
        synchronized (lock) {
            return state;
        }
    }

    @Override
    public final void onPause(final int playbackPosition) {
        // Progress is paused before the null check, so timing stops even when no ad is bound.
        progressTracker.pause();
        if (this.loadedAd.get() == null) {
            reportError(ErrorCode.ASSERTION_ERROR, playbackPosition, logTag + ": sizedAd is null on onPause()");
            return;
        }
        sendTimedBeacon(BeaconType.PAUSE, playbackPosition);
        trackEvent(TrackingEventType.PAUSE);
        sendMoatEvent(MoatLoader.AdEventType.AD_EVT_PAUSED, playbackPosition);
        ListenerRelay listenerRelay = listener.get();
        if (listenerRelay != null) {
            listenerRelay.notifyPause();
        }
    }

    @Override
    public final void onResume(final int playbackPosition) {
        if (this.loadedAd.get() == null) {
            reportError(ErrorCode.ASSERTION_ERROR, playbackPosition, logTag + ": sizedAd is null on onResume()");
            return;
        }
        sendTimedBeacon(BeaconType.RESUME, playbackPosition);
        trackEvent(TrackingEventType.RESUME);
        sendMoatEvent(MoatLoader.AdEventType.AD_EVT_PLAYING, playbackPosition);
        ListenerRelay listenerRelay = listener.get();
        if (listenerRelay != null) {
            listenerRelay.notifyResume();
        }
    }

    /**
     * Reports an external error only when it differs from the last one seen: a code set once is
     * reported on the first update only, while a change to another code is reported again. An
     * update job is queued only for MOVIE creatives played with the partial cache player.
     */
    @Override
    public final void onUpdate() {
        ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null) {
            reportPlayerError(ErrorCode.ASSERTION_ERROR, logTag + ": sizedAd is null on onUpdate()");
            return;
        }
        ErrorCode externalError = this.externalError.get();
        if (externalError != null && lastError != externalError)
            reportPlayerError(externalError, null);
        lastError = externalError;

        if (loadedAd.ad.adSource == CreativeType.MOVIE && loadedAd.ad.autoplayConfig == PlayerType.PARTIAL_CACHE_PLAYER)
            eventLogger.enqueue(loadedAd.ad, this, new UpdateJob());
    }

    /**
     * Null while no ad is bound; otherwise the markup's block for this slot.
     */
    final AdBlock getAdStatus() {
        final ActiveAd loadedAd = this.loadedAd.get();
        if (loadedAd == null)
            return null;
        return AdMarkup.findAdBlock(loadedAd.ad, slotId);
    }

    /**
     * Captures the bound ad when the task is created, not when it runs. On the main thread the
     * task needs an attached view that has a player, builds the session with macro-expanded URL
     * pairs, takes the view's duration when it is positive and ad.priority otherwise, and sends
     * START itself under Impression timing.
     */
    final Runnable createMoatStartTask() {
        final ActiveAd loadedAd = this.loadedAd.get();
        return new SafeTask() {
            @Override
            final void execute() {
                if (loadedAd.ad != null && loadedAd.ad.extras != null && loadedAd.ad.extras.tracking != null) {
                    OverlayAdView overlayAdView = player.get();
                    if (overlayAdView == null) {
                        return;
                    }
                    if (overlayAdView.getPlayer() == null) {
                        return;
                    }
                    EventTracking info = loadedAd.ad.extras.tracking;
                    try {
                        MoatLoader.MoatFactory factory = MoatLoader.MoatFactory.create();
                        moatSession = factory.createTracker(new MoatLoader.ReactivePlugin(info.vendor));
                        Map<String, String> extras = new HashMap<>();
                        for (TrackingUrl entry : info.urls) {
                            extras.put(replaceMacros(entry.url), replaceMacros(entry.value));
                        }
                        Integer duration = (overlayAdView.getDuration() > 0) ?
                                Integer.valueOf(overlayAdView.getDuration()) : loadedAd.ad.priority;
                        moatSession.trackVideoAd(extras, duration, overlayAdView);
                        if (info.timing == TrackingTiming.Impression)
                            dispatchMoatEvent(MoatLoader.AdEventType.AD_EVT_START, null);
                    } catch (WrappedException ignored) {
                    }
                }
            }
        };
    }

    @Override
    public final void onStalled(final int playbackPosition) {
        // Pauses progress whether or not an ad is bound; the beacon and listener are skipped when
        // none is.
        progressTracker.pause();
        ActiveAd loadedAd = this.getLoadedAd();
        if (loadedAd != null) {
            sendTimedBeacon(BeaconType.STALLED, playbackPosition);
            ListenerRelay listenerRelay = listener.get();
            if (listenerRelay != null) {
                listenerRelay.notifyStalled();
            }
        }
    }

    @Override
    public final void onRecovered(final int playbackPosition) {
        // Sends RECOVERED and notifies the listener only while an ad is bound.
        ActiveAd loadedAd = this.getLoadedAd();
        if (loadedAd != null) {
            sendTimedBeacon(BeaconType.RECOVERED, playbackPosition);
            ListenerRelay listenerRelay = listener.get();
            if (listenerRelay != null) {
                listenerRelay.notifyRecovered();
            }
        }
    }

    /**
     * Adds up to three buttons, each only when its mode is ALL_TIME or BEFORE_VIEW_THROUGH and its
     * field is still null, so repeated calls do not duplicate them. The left offset is the small
     * width times the ratio, e.g. width 100 and ratio 0.25 give 25, and top is 0; nothing happens
     * without sizes or a player.
     */
    final void showOverlays(ActiveAd loadedAd, final AdSizes adSizes) {
        int left;
        int top;
        final OverlayAdView overlayAdView = player.get();
        if (adSizes == null || overlayAdView == null) {
            return;
        }
        ThresholdConfig config = AdSizes.sizeFor(loadedAd.format, AdMarkup.findAdBlock(loadedAd.ad, slotId));

        if (topLeftView == null && config != null && (
                (config.midMode == AdBlock.ShowButtonMode.ALL_TIME)
                        || (config.midMode == AdBlock.ShowButtonMode.BEFORE_VIEW_THROUGH))) {
            left = (int)(adSizes.small.width * config.midRatio);
            top = 0;
            synchronized (lock) {
                container.addView(topLeftView = AdViewUtils.createTopLeftButton(context, overlayAdView, this),
                        AdViewUtils.cornerParamsInArea(AdBlock.Corner.TOP_LEFT, left, top, adSizes.small.width, adSizes.small.height));
            }
        }

        if (topRightView == null && config != null && (
                (config.startMode == AdBlock.ShowButtonMode.ALL_TIME)
                        || (config.startMode == AdBlock.ShowButtonMode.BEFORE_VIEW_THROUGH))) {
            left = (int)(adSizes.small.width * config.startRatio);
            top = 0;
            synchronized (lock) {
                container.addView(topRightView = AdViewUtils.createTopRightButton(context, overlayAdView, this),
                        AdViewUtils.cornerParamsInArea(AdBlock.Corner.TOP_RIGHT, left, top, adSizes.small.width, adSizes.small.height));
            }
        }
        if (bottomRightView == null && config != null && (
                (config.endMode == AdBlock.ShowButtonMode.ALL_TIME)
                        || (config.endMode == AdBlock.ShowButtonMode.BEFORE_VIEW_THROUGH))) {
            left = (int)(adSizes.small.width * config.endRatio);
            top = 0;
            // The bottom-right area spans the medium plus large sizes and carries the sound click
            // listener.
            bottomRightView = new FrameLayout(context);
            AdViewUtils.attachClickListener(context, bottomRightView, this);
            synchronized (lock) {
                container.addView(bottomRightView, AdViewUtils.cornerParamsInArea(AdBlock.Corner.BOTTOM_RIGHT, left, top,
                        adSizes.medium.width + adSizes.large.width, adSizes.medium.height + adSizes.large.height));
            }
        }
    }

    /**
     * Deferred browser launch, handed to the manager as its pending task.
     */
    static final class StartActivityTask extends SafeTask {
        private final Context context;
        private final Intent intent;

        StartActivityTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        final void execute() {
            context.startActivity(intent);
        }
    }
}
