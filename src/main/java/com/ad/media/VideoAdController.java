/*
 * Drives one video ad slot through its lifecycle as a state machine guarded by lock: NOT_LOADED,
 * then LOADING from beginLoad, then LOADED from finishLoad, then CLOSED from onClose, with every
 * reportError forcing ERROR. Player callbacks are turned into beacons through beaconSender,
 * tracker URLs, listener notices and events for the tracking session held in moatSession. attachAd
 * builds the ProgressTracker, whose TimingTrackers fire the impression, viewable impression and
 * vendor beacons as progress arrives. attachWebView binds the CreativeView that most playback
 * controls act on. enterFullScreen builds an AdInterstitialController, and exitFullScreen
 * reattaches the view inline.
 */
package com.ad.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.work.jobs.CloseJob;
import com.ad.media.playback.work.jobs.CompleteJob;
import com.ad.media.playback.work.jobs.UpdateJob;
import com.ads.media.playback.markup.AdMarkup;
import com.ad.media.playback.model.CountLimit;
import com.ad.media.playback.model.CountTrigger;
import com.ad.media.playback.model.PlayerType;
import com.ad.media.playback.model.RedirectType;
import com.ads.media.playback.markup.template.ClickableArea;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ads.media.playback.markup.tracking.TrackingEntry;
import com.ads.media.playback.markup.tracking.TrackingRule;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ad.media.playback.model.tracking.TrackingEventType;
import com.ad.media.playback.model.tracking.TrackingEventType;
import com.ad.media.playback.error.ParseException;
import com.ad.media.playback.progress.DisplayMode;
import com.ad.media.playback.progress.ProgressTracker;
import com.ad.media.playback.progress.TimingTracker;
import com.ad.media.playback.log.LogSink;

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

class VideoAdController implements LoadCallback, ResultCallback3 {
    /**
     * Prefix for the assertion messages passed to reportError.
     */
    private static final String TAG = "com.a.a.cq";

    private final Context context;
    protected final LogSink adSession;
    private final FrequencyCapStore interactionHelper;
    private final AdRequestSerializer beaconBuilder;
    /**
     * Shared with the caller. A non-null value makes beginLoad fail at once, replaces the code in
     * every reportError call, and is reported by onUpdate each time it changes.
     */
    private final AtomicReference<ErrorCode> errorOverride;
    final Dispatcher eventNotifier;
    final AdController2 beaconSender;
    private final Handler mainHandler;
    private final AdOverlayView2 videoView;
    /**
     * Its isReady result gates beaconSender.start in beginLoad. Tracks keyed by the ad's
     * videoConfig are added or removed at impression or view-through, and it also holds the
     * SoundSettings written by setSoundEnabled.
     */
    final CacheManager viewabilityTracker;
    /**
     * When true, onClick hands the redirect intent to AdManager.openRedirect instead of letting
     * the ad's closeConfig choose the action.
     */
    private final boolean redirectInBrowser;

    final String slotId;
    /**
     * Built once per controller from the app id, slot and format, and passed with every beacon and
     * error report.
     */
    final RequestToken2 trackingSession;

    /**
     * Holds the view bound by attachWebView. releaseWebView clears it, so every reader must handle
     * null.
     */
    private final AtomicReference<CreativeView> webView = new AtomicReference<>(null);
    final AtomicReference<ListenerRelay> adListener = new AtomicReference<>(null);

    /**
     * Starts true, but beginLoad overwrites it from the global AdManager setting. Every beacon
     * records its value.
     */
    final AtomicBoolean soundOn = new AtomicBoolean(true);
    final AtomicReference<ActiveAd> currentAd = new AtomicReference<>(null);

    private final Object lock = new Object();
    /**
     * Event tracker rules from the loaded ad, appended by finishLoad and matched by type in
     * fireEvent.
     */
    private final List<TrackingRule> trackers = new ArrayList<>();
    // events that may fire the same url more than once
    private final Set<TrackingEventType> immediateEvents = new HashSet<>(Arrays.asList(TrackingEventType.CLICK_BEACON,
            TrackingEventType.REWIND, TrackingEventType.PAUSE, TrackingEventType.RESUME));
    /**
     * For each event type, the URLs already sent. Types outside immediateEvents send each URL at
     * most once.
     */
    private final EnumMap<TrackingEventType, Set<String>> firedEvents = new EnumMap<>(TrackingEventType.class);
    /**
     * Guards the VIEW_THROUGH beacon and the VT_100 trackers, so a replay that reaches the end
     * again does not resend them.
     */
    private boolean viewThroughSent = false;
    /**
     * Created by attachAd and used by the progress, pause, stall and time callbacks, so those
     * callbacks need an attached ad.
     */
    private ProgressTracker progressTracker = null;
    /**
     * Highest volume seen in onProgress. It is never lowered and is reported with each beacon.
     */
    private double volume = 0;

    /**
     * Read and written only under lock.
     */
    private AdState state = AdState.NOT_LOADED;

    /**
     * Null until createMoatStartTask succeeds. While it is null, notifyMoat, the sound task and
     * the stop-tracking task do nothing.
     */
    private MoatLoader.MoatTracker moatSession = null;
    /**
     * Each quartile event goes to the tracking session at most once, the first time
     * onMovieTimeUpdate passes its threshold.
     */
    private boolean firstQuartileSent = false;
    private boolean midpointSent = false;
    private boolean thirdQuartileSent = false;

    /**
     * Non-null exactly while full screen is shown. isFullScreen and getDisplayMode read it,
     * enterFullScreen sets it and exitFullScreen clears it.
     */
    private AdInterstitialController fullscreenView = null;
    /**
     * The errorOverride value onUpdate saw last, so an override that stays set is reported only
     * when it changes.
     */
    private ErrorCode lastError = null;

    /**
     * Dispatcher wrapped around the current CreativeView, handed to the interstitial in
     * enterFullScreen.
     */
    private CallbackDispatcher webBridge;

    /**
     * Stores the collaborators only. The state starts NOT_LOADED and no ad exists until attachAd.
     * mainHandler always targets the main looper, whatever thread builds the controller.
     */
    VideoAdController(final Context context, final LogSink adSession, final FrequencyCapStore interactionHelper, final String slotId, final AdFormat adFormat, final AdOverlayView2 videoView, final CacheManager viewabilityTracker, final AdRequestSerializer beaconBuilder, final AdController2 beaconSender, final Dispatcher eventNotifier, final AtomicReference<ErrorCode> errorOverride, final boolean redirectInBrowser) {
        this.context = context;
        this.adSession = adSession;
        this.interactionHelper = interactionHelper;
        this.slotId = slotId;
        this.videoView = videoView;
        this.viewabilityTracker = viewabilityTracker;
        this.beaconBuilder = beaconBuilder;
        this.beaconSender = beaconSender;
        this.eventNotifier = eventNotifier;
        this.errorOverride = errorOverride;
        this.redirectInBrowser = redirectInBrowser;
        trackingSession = RequestToken2.create(AdManager.getInstance().config.appId, slotId, adFormat);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates one TimingTracker per vendor TrackingPoint of the ad. Each point, once reached, goes
     * to sendPlayTimeBeacons together with that point.
     */
    private List<TimingTracker> createTrackers(final ActiveAd activeAd) {
        final List<TimingTracker> res = new ArrayList<>();
        for (final TrackingPoint timing : activeAd.ad.getVendors()) {
            res.add(new TimingTracker(adSession, timing, new TimingTracker.Callback() {
                @Override
                public void onReached(final long time, final TrackingPoint trackingTiming) {
                    sendPlayTimeBeacons(time, trackingTiming);
                }
            }, activeAd.ad.videoConfig));
        }
        return res;
    }

    /**
     * Publishes the ad, then builds a new ProgressTracker with the impression tracker at
     * startTracking first, the viewable impression tracker at endTracking second, and the vendor
     * trackers after them. Any previous tracker is discarded.
     */
    final void attachAd(final ActiveAd activeAd) {
        currentAd.set(activeAd);

        final List<TimingTracker> trackers = new ArrayList<>();
        trackers.add(new TimingTracker(adSession, activeAd.ad.startTracking.point, new TimingTracker.Callback() {
            @Override
            public void onReached(final long time, final TrackingPoint trackingTiming) {
                onImpression(time);
            }
        }, activeAd.ad.videoConfig));
        trackers.add(new TimingTracker(adSession, activeAd.ad.endTracking.point, new TimingTracker.Callback() {
            @Override
            public void onReached(final long time, final TrackingPoint trackingTiming) {
                onViewableImpression(time);
            }
        }, activeAd.ad.videoConfig));
        trackers.addAll(createTrackers(activeAd));
        progressTracker = new ProgressTracker(trackers);
    }

    /**
     * Does nothing until an ad is attached. The creative is started; Moat start is deferred until
     * the creative is ready, and only for OnLoad timing when no session exists yet.
     */
    final void attachWebView(final CreativeView creativeView) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd != null) {
            webView.set(creativeView);

            // A new dispatcher is made on each attach, so the reattach done in exitFullScreen
            // binds the inline videoView listener to this view again.
            final CallbackDispatcher callback = new CallbackDispatcher(creativeView);
            webBridge = callback;
            // Sound is applied before start so the creative begins with the current setting.
            creativeView.setSoundOn(soundOn.get());

            if (videoView != null) {
                callback.setListener(videoView);
            }
            creativeView.onFrameReady();
            // Besides the conditions above, the start task also needs MoatLoader in state READY
            // and non-null extras.tracking. Otherwise the creative starts with a null callback.
            final Runnable startCb = MoatLoader.getState() == MoatState.READY && moatSession == null &&
                    activeAd.ad.extras != null && activeAd.ad.extras.tracking != null
                    && activeAd.ad.extras.tracking.timing == AdMarkup.TrackingTiming.OnLoad
                    ? createMoatStartTask() : null;
            creativeView.startWithCallback(startCb);
        }
    }

    /**
     * Returns false, after reporting, when an override is set or a load has already begun.
     * finishLoad expects the LOADING set here. Example: a second call sees LOADING and reports
     * INVALID_STATE, which moves the state to ERROR, so after that only onClose is accepted.
     */
    final boolean beginLoad() {
        final ErrorCode override = errorOverride.get();
        if (override != null) {
            reportError(override, 0, null);
            return false;
        }
        // Starts sending only when the cache is ready. Impression, viewable impression and
        // view-through call start again later.
        if (viewabilityTracker.isReady()) {
            beaconSender.start();
        }
        synchronized (lock) {
            if (state != AdState.NOT_LOADED) {
                reportError(ErrorCode.INVALID_STATE, 0, null);
                return false;
            }
            state = AdState.LOADING;
        }
        // Sound follows the global setting from each load, replacing the initial true in soundOn.
        applySound(AdManager.getInstance().isSoundEnabled());
        return true;
    }

    final ActiveAd getCurrentAd() {
        return currentAd.get();
    }

    /**
     * Every beacon carries the current ad, session, sound flag, peak volume and the display mode
     * at call time. timing and extra may be null.
     */
    final void sendBeacon(final BeaconType beaconType, final long position, final TrackingPoint timing, final Map<String, String> extra) {
        beaconSender.logEvent(currentAd.get(), trackingSession, soundOn.get(), position, volume, beaconType, getDisplayMode(), timing, extra);
    }

    private void sendBeacon(final BeaconType beaconType, final long position) {
        sendBeacon(beaconType, position, null, null);
    }

    /**
     * Sends every tracker URL registered for the type, and nothing when no ad is attached.
     * Example: two IMPRESSION calls with URL U send U once, because the per-type set filters the
     * repeat, while two PAUSE calls send U twice, since PAUSE is in immediateEvents.
     */
    private void fireEvent(final TrackingEventType type) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            return;
        }

        for (TrackingRule tracking : trackers) {
            if (tracking.event == type) {
                final String url = tracking.url;
                if (!immediateEvents.contains(type)) {
                    if (!firedEvents.containsKey(type)) {
                        firedEvents.put(type, new HashSet<String>());
                    }
                    final Set<String> fired = firedEvents.get(type);
                    // Set.add returns false for a URL already sent, which skips it.
                    if (!fired.add(url)) {
                        continue;
                    }
                }
                beaconSender.enqueueEvent(url);
            }
        }
    }

    /**
     * Called by the vendor TimingTrackers. It sends the ad's own beacon for that point if one
     * exists, then every event tracker URL for the point, without the firedEvents filter.
     */
    private void sendPlayTimeBeacons(final long position, final TrackingPoint timing) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, (int) position, TAG + ": loadedAd is null on sendPlayTimeBeacons()");
            return;
        }

        final TrackingEntry beacon = activeAd.ad.findTrackingFor(timing);
        if (beacon != null) {
            sendBeacon(beacon.beaconType, position, timing, null);
        }
        for (TrackingRule tracking : activeAd.ad.getEventTrackersFor(timing)) {
            beaconSender.enqueueEvent(tracking.url);
        }
    }

    /**
     * Runs when the startTracking point is reached and requires LOADED. Otherwise it reports
     * INVALID_STATE, which also sets ERROR. The show time stamped here is later sent with error
     * reports.
     */
    private void onImpression(final long position) {
        synchronized (lock) {
            if (state != AdState.LOADED) {
                reportError(ErrorCode.INVALID_STATE, 0, null);
                return;
            }
        }

        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, 0, TAG + ": sizedAd is null on onImpression()");
            return;
        }
        activeAd.setLastShownTime(System.currentTimeMillis());

        sendBeacon(BeaconType.IMPRESSION, position, activeAd.ad.startTracking.point, null);
        fireEvent(TrackingEventType.IMPRESSION);
        // A skipConfig of UNTIL_IMPRESSION removes the ad's cache track at impression. Otherwise
        // an endCard trigger of START adds the track here instead of at view-through.
        if (activeAd.ad.skipConfig == CountLimit.UNTIL_IMPRESSION) {
            viewabilityTracker.removeTrack(activeAd.ad.videoConfig);
        } else if (activeAd.ad.endCard == CountTrigger.START) {
            viewabilityTracker.addTrack(activeAd.ad.videoConfig);
        }
        beaconSender.start();
        // Only image creatives report the impression to the listener here.
        if (activeAd.ad.adSource == CreativeType.IMAGE) {
            final ListenerRelay listener = adListener.get();
            if (listener != null) {
                listener.notifyImpression();
            }
        }
    }

    /**
     * With no bound view it still sends the replay beacon at position 0. With a view it keeps the
     * current paused flag and gives it to the end listener, which sets it on the delivered view,
     * then replays from the current position.
     */
    final void rewindPlayback() {
        final CreativeView creativeView = webView.get();
        if (creativeView == null) {
            onReplay(0, true);
            return;
        }

        final boolean paused = creativeView.isPaused();
        creativeView.setEndListener(new ResultCallback2() {
            @Override
            public void deliver(final VideoCreativeView view) {
                view.setPaused(paused);
            }
        });
        onReplay(creativeView.getPlaybackPosition(), true);
    }

    /**
     * sendBeacon controls only the REPLAY beacon and the REWIND trackers. The playing event, the
     * view restart and the listener notice happen in every case. onViewThrough passes false for
     * REPLAY_WITHOUT_BEACON.
     */
    private void onReplay(final int position, final boolean sendBeacon) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onReplay()");
            return;
        }

        if (sendBeacon) {
            sendBeacon(BeaconType.REPLAY, position);
            fireEvent(TrackingEventType.REWIND);
        }
        notifyMoat(MoatLoader.AdEventType.AD_EVT_PLAYING, 0);

        final CreativeView creativeView = webView.get();
        if (creativeView != null) {
            creativeView.restart();
        }
        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyReplay();
        }
    }

    /**
     * Fired when the endTracking point is reached. Only an attached ad is required; the state is
     * not checked.
     */
    private void onViewableImpression(final long position) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, (int) position, TAG + ": sizedAd is null on onResume()");
            return;
        }

        sendBeacon(BeaconType.VIMP, position, activeAd.ad.endTracking.point, null);
        fireEvent(TrackingEventType.VIEWABLE_IMPRESSION);
        beaconSender.start();
    }

    /**
     * Requires the LOADING state set by beginLoad and moves it to LOADED. Then it sends the LOAD
     * beacon, with laa=1 when laaFlag is set, fires the LOADED trackers and tells the listener.
     * The ad's trackers are appended before the state check.
     */
    void finishLoad(final ActiveAd activeAd, boolean laaFlag) {
        if (activeAd.ad.eventTrackers != null) {
            trackers.addAll(activeAd.ad.eventTrackers);
        }
        synchronized (lock) {
            if (state != AdState.LOADING) {
                reportError(ErrorCode.INVALID_STATE, 0, null);
                return;
            }
            state = AdState.LOADED;
        }

        final Map<String, String> params = new HashMap<>();
        if (laaFlag) {
            params.put("laa", "1");
        }
        sendBeacon(BeaconType.LOAD, 0, null, params);
        fireEvent(TrackingEventType.LOADED);

        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyLoaded();
        }
    }

    /**
     * Reports the inaccessible resource at the current playback position, or 0 without a view,
     * then lets the cache handle the partial content.
     */
    @Override
    public final void onComplete(final AdMarkup ad, final PartialFile content, final ErrorCode errorCode) {
        final CreativeView creativeView = webView.get();
        reportError(errorCode, creativeView != null ? creativeView.getPlaybackPosition() : 0, "onInaccessibleResourceFound");
        viewabilityTracker.handleInaccessible(ad, content, errorCode);
    }

    @Override
    public final void onError(final ErrorCode errorCode) {
        reportError(errorCode, 0, null);
    }

    /**
     * Uses the code carried by the parse exception; the message includes the exception's text.
     */
    @Override
    public final void onPlayerError(final int position, final ParseException exception) {
        reportError(exception.errorCode, position, TAG + ": exc=" + exception);
    }

    /**
     * Stores the choice under lock in the cache's SoundSettings, creating one when absent, then
     * applies it to the view and the tracking session. applySound alone changes only the live
     * state.
     */
    final void setSoundEnabled(final boolean enabled) {
        synchronized (lock) {
            SoundSettings settings = viewabilityTracker.getCallback();
            if (settings == null) {
                settings = new SoundSettings();
            }
            settings.soundMode = enabled ? AdMarkup.ViewabilityMode.ENABLED : AdMarkup.ViewabilityMode.DISABLED;
            viewabilityTracker.setCallback(settings);
        }

        applySound(enabled);
    }

    /**
     * soundOn is set even with no view bound, so a later attachWebView picks it up. The tracking
     * session gets volume ONE or ZERO, applied on the main thread.
     */
    final void applySound(final boolean enabled) {
        final CreativeView creativeView = webView.get();
        soundOn.set(enabled);
        if (creativeView != null) {
            creativeView.setSoundOn(enabled);
        }
        if (isMoatActive()) {
            final Double volume = enabled ? MoatLoader.MoatEvent.ONE : MoatLoader.MoatEvent.ZERO;
            MoatLoader.runOnMainThread("sound toggle to: " + volume, new MoatLoader.MoatTask() {
                @Override
                public void run() throws WrappedException {
                    moatSession.setVolume(volume);
                }
            });
        }
    }

    /**
     * Does nothing without a bound view.
     */
    final void resumePlayback() {
        final CreativeView creativeView = webView.get();
        if (creativeView != null) {
            creativeView.setPaused(false);
        }
    }

    /**
     * Reads the position before seeking, so the SEEK beacon carries the start point as its
     * position and the target in "st". Example: seeking from 5000 to 12000 sends position 5000
     * with st=12000. Does nothing without both an ad and a view.
     */
    final void seekTo(final int position) {
        final CreativeView creativeView = webView.get();
        if (getCurrentAd() != null && creativeView != null) {
            final int start = creativeView.getPlaybackPosition();
            creativeView.seekTo(position);

            final Map<String, String> extra = new HashMap<>();
            extra.put("st", String.valueOf(position));
            sendBeacon(BeaconType.SEEK, start, null, extra);
        }
    }

    /**
     * Does nothing without a bound view.
     */
    final void pausePlayback() {
        final CreativeView creativeView = webView.get();
        if (creativeView != null) {
            creativeView.setPaused(true);
        }
    }

    /**
     * Does nothing when already in full screen, or when the view, ad, slot block or button configs
     * are missing. Otherwise it builds the interstitial, applies its sound config, shows it
     * through a posted ShowTask, and sends the enter beacon and tracking event.
     */
    final void enterFullScreen(final int position) {
        if (fullscreenView == null) {
            final CreativeView creativeView = webView.get();
            final ActiveAd ad = currentAd.get();
            final AdMarkup.AdBlock slot = findAdSettings();
            if (creativeView != null && ad != null && slot != null && slot.buttonConfigs != null) {
                WebViewAd.WebViewListener listener = null;
                // An HTML listener is created only when an expanded mid or post button config
                // holds HTML in its element config or style. Otherwise the interstitial gets null.
                if ((slot.buttonConfigs.midConfig.expanded != null && CreativeUtil.hasHtmlCreative(slot.buttonConfigs.midConfig.expanded.elementConfig))
                        || (slot.buttonConfigs.midConfig.expanded != null && slot.buttonConfigs.midConfig.expanded.elementStyle != null && CreativeUtil.hasHtmlCreative(slot.buttonConfigs.midConfig.expanded.elementStyle))
                        || (slot.buttonConfigs.postConfig.expandedSettings != null && CreativeUtil.hasHtmlCreative(slot.buttonConfigs.postConfig.expandedSettings.elementConfig))
                        || (slot.buttonConfigs.postConfig.expandedSettings != null && slot.buttonConfigs.postConfig.expandedSettings.elementStyle != null && CreativeUtil.hasHtmlCreative(slot.buttonConfigs.postConfig.expandedSettings.elementStyle))) {
                    listener = new WebViewAd.WebViewListener() {
                        @Override
                        public void onClick() {
                            clickAtCurrentPosition();
                        }

                        @Override
                        public void onAnswer2(final int idx) {
                            VideoAdController.this.onAnswer(creativeView.getPlaybackPosition(), idx);
                        }

                        @Override
                        public void onError(Throwable thr) {
                            CreativeView cb = webView.get();
                            int position = cb != null ? cb.getPlaybackPosition() : 0;
                            reportError(ErrorCode.HTML_CONTENT_ERROR, position, Log.getStackTraceString(thr));
                        }

                        @Override
                        public void onClose() {
                            closeAdAtPosition();
                        }
                    };
                }
                // Handles taps on clickable areas by their action. REPLAY and REDIRECT need the
                // interstitial, and OPEN_URL ignores areas that have no url.
                final AdOverlayView2.OnAdClickListener interactiveAreaListener = new AdOverlayView2.OnAdClickListener() {
                    @Override
                    public void onClick(final ClickableArea area, final int position) {
                        switch (area.action) {
                            case PAUSE_RESUME:
                                if (creativeView.isPlaying()) {
                                    pausePlayback();
                                } else {
                                    resumePlayback();
                                }
                                break;
                            case OPEN_URL:
                                if (area.url == null) {
                                    break;
                                }
                                openUrl(position, area.url);
                                break;
                            case REPLAY:
                                if (fullscreenView != null) {
                                    fullscreenView.replay();
                                }
                                break;
                            case REDIRECT:
                                if (fullscreenView != null) {
                                    final boolean openInBrowser;
                                    // The visible flag comes from the post config when an end card
                                    // is shown and from the mid config otherwise. The expanded
                                    // setting is checked before the compact or collapsed one, and
                                    // the default is false.
                                    if (fullscreenView.hasEndCard()) {
                                        if (slot.buttonConfigs.postConfig.expandedSettings != null) {
                                            openInBrowser = slot.buttonConfigs.postConfig.expandedSettings.visible;
                                        } else if (slot.buttonConfigs.postConfig.compactSettings != null) {
                                            openInBrowser = slot.buttonConfigs.postConfig.compactSettings.visible;
                                        } else {
                                            openInBrowser = false;
                                        }
                                    } else {
                                        if (slot.buttonConfigs.midConfig.expanded != null) {
                                            openInBrowser = slot.buttonConfigs.midConfig.expanded.visible;
                                        } else if (slot.buttonConfigs.midConfig.collapsed != null) {
                                            openInBrowser = slot.buttonConfigs.midConfig.collapsed.visible;
                                        } else {
                                            openInBrowser = false;
                                        }
                                    }
                                    fullscreenView.startPlayback(openInBrowser);
                                }
                                break;
                            case PLAY_IN_FULLSCREEN:
                                // Calls back into enterFullScreen, which returns at once while
                                // fullscreenView is set.
                                enterFullScreen(position);
                                break;
                            case CLOSE:
                                onClose(position);
                                break;
                            case TOGGLE_SOUND:
                                setSoundEnabled(!soundOn.get());
                                break;
                        }
                    }
                };
                fullscreenView = new AdInterstitialController(context, interactionHelper, creativeView, this, ad, slot.buttonConfigs, webBridge, listener, interactiveAreaListener);

                final AdInterstitialController interstitial = fullscreenView;
                final AdMarkup.InteractionConfig.SoundConfig behavior = interstitial.adConfig.soundConfig;
                // A muted entry turns the sound off; the enter mode below can still turn it on.
                if (Boolean.TRUE.equals(behavior.muted)) {
                    interstitial.mediaPlayer.applySound(false);
                }
                switch (behavior.enterMode) {
                    case ENABLE:
                        interstitial.mediaPlayer.applySound(true);
                        break;
                    case DISABLE:
                        interstitial.mediaPlayer.applySound(false);
                        break;
                    default:
                        break;
                }
                interstitial.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                interstitial.dialog.setContentView(interstitial.rootLayout);
                interstitial.dialog.setOnDismissListener(new DismissListener(interstitial));
                // A completed video opens directly on the end card; otherwise the panels are reset
                // for playback.
                if (interstitial.videoController.isCompleted()) {
                    interstitial.showEndCard();
                } else {
                    interstitial.resetPanels();
                }
                // Shown through the interstitial's own handler, after the dialog content and
                // dismiss listener are in place.
                interstitial.mainHandler.post(new ShowTask(interstitial));

                // fullscreenView is already set, so this beacon records the FULL_SCREEN display
                // mode.
                sendBeacon(BeaconType.ENTER_FULL_SCREEN, position);
                notifyMoat(MoatLoader.AdEventType.AD_EVT_ENTER_FULLSCREEN, position);
            }
        }
    }

    /**
     * Sends the OPEN_URL beacon with the target in "to" before starting the view intent.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
     */
    final void openUrl(final int position, final String url) {
        final Map<String, String> params = new HashMap<>();
        params.put("to", url);
        sendBeacon(BeaconType.OPEN_URL, position, null, params);

        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent(intent);
    }

    /**
     * Sends the chosen index in "ch". Example: choice 2 at position 8000 sends QUESTIONNAIRE with
     * position 8000 and ch=2.
     */
    final void onAnswer(final int position, final int idx) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onAnswer()");
            return;
        }

        final Map<String, String> extra = new HashMap<>();
        extra.put("ch", String.valueOf(idx));
        sendBeacon(BeaconType.QUESTIONNAIRE, position, null, extra);
    }

    /**
     * Fires the CLICK_BEACON trackers on the caller's thread, then does the cache update and
     * redirect URL building on a new thread. The listener, sound flag and slot id are read first,
     * so the thread uses their values at click time.
     */
    final void onClick(final int position) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onClick()");
            return;
        }

        final ActiveAd loadedAd = currentAd.get();
        if (loadedAd == null) {
            // invalid state
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onClick()");
            return;
        }

        final ListenerRelay listener = adListener.get();
        final boolean soundEnabled = soundOn.get();
        final String slotId = this.slotId;
        fireEvent(TrackingEventType.CLICK_BEACON);

        new Thread(new SafeTask() {
            @Override
            void execute() {
                // despiteInteraction comes from the cache's updateTrack and is passed into the
                // redirect URL.
                final boolean despiteInteraction = viewabilityTracker.updateTrack(slotId, loadedAd.ad.videoConfig);
                final String beaconUrl = beaconBuilder.buildRedirectUrl(loadedAd, trackingSession, BeaconType.REDIRECT, getDisplayMode(), soundEnabled, position, volume, despiteInteraction, null, null);
                Uri uri = Uri.parse(beaconUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When the configured app id equals "46", the intent becomes AdManager's pending
                // task instead of being opened here.
                if (AdManager.getInstance().config.appId.equals("46")) {
                    handleIntentRedirect(intent, listener);
                } else {
                    // Otherwise redirectInBrowser hands the intent to AdManager. Without it, the
                    // ad's closeConfig picks the action on the main thread.
                    if (redirectInBrowser) {
                        AdManager.getInstance().openRedirect(slotId, intent);
                        if (listener != null) {
                            listener.notifyClick();
                        }
                    } else {
                        mainHandler.post(new SafeTask() {
                            @Override
                            void execute() {
                                // REDIRECT_IN_BROWSER opens the redirect URL. BEACON only sends
                                // the redirect beacon. REDIRECT_TO_APP sends the beacon and opens
                                // the ad's title as an intent URI, falling back to the browser
                                // when the title is null or opening it throws. Any other type
                                // opens nothing, but the listener is still told of the click.
                                final RedirectType redirectType = loadedAd.ad.closeConfig;
                                if (redirectType == RedirectType.REDIRECT_IN_BROWSER) {
                                    openIntent(intent);
                                } else if (redirectType == RedirectType.BEACON) {
                                    sendRedirectBeacon(position);
                                } else if (redirectType == RedirectType.REDIRECT_TO_APP) {
                                    final String app = loadedAd.ad.title;
                                    if (app != null) {
                                        sendRedirectBeacon(position);
                                        try {
                                            final Intent appIntent = Intent.parseUri(app, Intent.URI_INTENT_SCHEME);
                                            // Limited to browsable handlers, with component and
                                            // selector cleared, so the parsed URI resolves like a
                                            // link rather than naming an explicit component.
                                            appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                            appIntent.setComponent(null);
                                            appIntent.setSelector(null);
                                            context.startActivity(appIntent);
                                        } catch (Throwable thr) {
                                            // the app url could not be opened, fall back to the browser
                                            openIntent(intent);
                                        }
                                    } else {
                                        openIntent(intent);
                                    }
                                }
                                if (null != listener) {
                                    listener.notifyClick();
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Uses position 0 when no view is bound.
     */
    final void clickAtCurrentPosition() {
        final CreativeView creativeView = webView.get();
        onClick(creativeView != null ? creativeView.getPlaybackPosition() : 0);
    }

    private void openIntent(final Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Clears fullscreenView at once, so the exit beacon reports NORMAL mode. On the main thread it
     * reattaches the view inline, then posts onUpdate as a later step so that it runs after the
     * attach.
     */
    final void exitFullScreen(final int position) {
        final CreativeView cb = webView.get();
        if (currentAd.get() != null && cb != null) {
            mainHandler.post(new SafeTask() {
                @Override
                void execute() {
                    attachWebView(cb);
                    mainHandler.post(new SafeTask() {
                        @Override
                        void execute() {
                            onUpdate();
                        }
                    });
                }
            });
            fullscreenView = null;

            sendBeacon(BeaconType.EXIT_FULL_SCREEN, position);
            notifyMoat(MoatLoader.AdEventType.AD_EVT_EXIT_FULLSCREEN, position);
        }
    }

    /**
     * Allowed from LOADED or ERROR; any other state, including a second close, reports
     * INVALID_STATE. It queues a CloseJob, sends the beacon and trackers, stops tracking, releases
     * the view and tells the listener. Deactivating the ad is the last step.
     */
    final void onClose(final int position) {
        synchronized (lock) {
            if (state == AdState.LOADED || state == AdState.ERROR) {
                state = AdState.CLOSED;
            } else {
                reportError(ErrorCode.INVALID_STATE, position, null);
                return;
            }
        }

        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            // invalid state
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onClose()");
            return;
        }

        eventNotifier.enqueue(activeAd.ad, this, new CloseJob());
        sendBeacon(BeaconType.CLOSE, position);
        fireEvent(TrackingEventType.CLOSE);
        notifyMoat(MoatLoader.AdEventType.AD_EVT_STOPPED, position);
        releaseWebView();

        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyClose();
        }

        if (isMoatActive()) {
            MoatLoader.runOnMainThread("stop tracking", new MoatLoader.MoatTask() {
                @Override
                public void run() throws WrappedException {
                    moatSession.stopTracking();
                }
            });
        }
        activeAd.deactivate();
    }

    /**
     * Uses position 0 when no view is bound.
     */
    final void closeAdAtPosition() {
        final CreativeView creativeView = webView.get();
        onClose(creativeView != null ? creativeView.getPlaybackPosition() : 0);
    }

    /**
     * Keeps the peak volume, so a later drop does not lower the reported value. Example: 0.8
     * followed by 0.3 keeps 0.8.
     */
    @Override
    public final void onProgress(final long position, final double volume) {
        this.volume = Math.max(this.volume, volume);
        progressTracker.onProgress(position, volume);
    }

    /**
     * Pauses timing first, then sends the beacon, trackers, tracking event and listener notice.
     */
    @Override
    public final void onPause(final int position) {
        progressTracker.pause();

        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onPause()");
            return;
        }

        sendBeacon(BeaconType.PAUSE, position);
        fireEvent(TrackingEventType.PAUSE);
        notifyMoat(MoatLoader.AdEventType.AD_EVT_PAUSED, position);
        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyPause();
        }
    }

    @Override
    public final void onResume(final int position) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onResume()");
            return;
        }

        sendBeacon(BeaconType.RESUME, position);
        fireEvent(TrackingEventType.RESUME);
        notifyMoat(MoatLoader.AdEventType.AD_EVT_PLAYING, position);
        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyResume();
        }
    }

    /**
     * Pauses timing like onPause but sends no trackers or tracking event. It reports nothing when
     * no ad is attached.
     */
    @Override
    public final void onStalled(final int position) {
        progressTracker.pause();

        final ActiveAd activeAd = getCurrentAd();
        if (activeAd != null) {
            sendBeacon(BeaconType.STALLED, position);
            final ListenerRelay listener = adListener.get();
            if (listener != null) {
                listener.notifyStalled();
            }
        }
    }

    /**
     * Completes the progress tracker at the end position and sends the view-through beacons once,
     * then switches the interstitial to its end state. The post-movie mode may start a replay, yet
     * COMPLETE is still sent to tracking and a CompleteJob is queued afterwards.
     */
    @Override
    public void onViewThrough(final int position) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on onViewThrough()");
            return;
        }

        progressTracker.complete(position);
        if (!viewThroughSent) {
            viewThroughSent = true;
            sendBeacon(BeaconType.VIEW_THROUGH, position);
            fireEvent(TrackingEventType.VT_100);
        }

        // An endCard of null, NONE or VIEW_THROUGH adds the track here; START was already handled
        // at impression.
        if (activeAd.ad.endCard == null || activeAd.ad.endCard == CountTrigger.NONE || activeAd.ad.endCard == CountTrigger.VIEW_THROUGH)  {
            viewabilityTracker.addTrack(activeAd.ad.videoConfig);
            beaconSender.start();
        }

        if (isFullScreen()) {
            if (fullscreenView != null) {
                fullscreenView.handlePlaybackEnd();
            }
        }

        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyViewThrough();
        }

        final AdMarkup.AdBlock block = findAdSettings();
        // Without a slot block or media the mode is NONE, so no replay happens.
        final AdMarkup.AdBlock.PostMovieEvent mode = block != null && block.media != null ? block.media.movieEvent : AdMarkup.AdBlock.PostMovieEvent.NONE;
        switch (mode) {
            case REPLAY_WITHOUT_BEACON:
                onReplay(position, false);
                break;
            case REPLAY_WITH_BEACON:
                onReplay(position, true);
                break;
        }

        notifyMoat(MoatLoader.AdEventType.AD_EVT_COMPLETE, null);
        eventNotifier.enqueue(activeAd.ad, this, new CompleteJob());
    }

    /**
     * Mirrors onStalled: a beacon and listener notice only when an ad is attached, and no error
     * report otherwise.
     */
    @Override
    public final void onRecovered(final int position) {
        if (getCurrentAd() != null) {
            sendBeacon(BeaconType.RECOVERED, position);
            final ListenerRelay listener = adListener.get();
            if (listener != null) {
                listener.notifyRecovered();
            }
        }
    }

    /**
     * With Impression timing the tracking session is started here if it does not exist yet. Any
     * other timing, such as OnLoad set up in attachWebView, gets only the START event, which
     * notifyMoat drops while no session exists.
     */
    @Override
    public final void onVideoStart() {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            // invalid state
            reportError(ErrorCode.ASSERTION_ERROR, 0, TAG + ": sizedAd is null on onVideoStart()");
            return;
        }

        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyVideoStart();
        }

        if (MoatLoader.getState() == MoatState.READY && activeAd.ad.extras != null && activeAd.ad.extras.tracking != null) {
            final AdMarkup.TrackingTiming startTiming = activeAd.ad.extras.tracking.timing;
            if (startTiming == AdMarkup.TrackingTiming.Impression) {
                if (moatSession == null) {
                    mainHandler.post(createMoatStartTask());
                }
            } else {
                notifyMoat(MoatLoader.AdEventType.AD_EVT_START, null);
            }
        }
    }

    /**
     * ad.priority serves as the duration here. Quartile thresholds use integer division and need
     * the position strictly above them. Example: priority 20000 gives 5000, 10000 and 15000, so
     * 5001 sends the first quartile; priority 10 gives 2, 5 and 7.
     */
    @Override
    public final void onMovieTimeUpdate(final int position) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            // invalid state
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": loadedAd is null on onMovieTimeUpdate()");
            return;
        }

        progressTracker.onTimeUpdate(position);

        //
        // Send Moat TimingBeaconsIfNeeded
        //
        if (isMoatActive()) {
            final ActiveAd loadedAd = currentAd.get();
            if (loadedAd == null) {
                // invalid state
                reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": loadedAd is null on sendMoatTimingBeaconsIfNeeded()");
            } else {
                final AdMarkup ad = loadedAd.ad;
                if (position > (ad.priority.intValue() * 1 / 4) && !firstQuartileSent) {
                    firstQuartileSent = true;
                    notifyMoat(MoatLoader.AdEventType.AD_EVT_FIRST_QUARTILE, position);
                }
                if (position > (ad.priority.intValue() * 2 / 4) && !midpointSent) {
                    midpointSent = true;
                    notifyMoat(MoatLoader.AdEventType.AD_EVT_MID_POINT, position);
                }
                if (position > (ad.priority.intValue() * 3 / 4) && !thirdQuartileSent) {
                    thirdQuartileSent = true;
                    notifyMoat(MoatLoader.AdEventType.AD_EVT_THIRD_QUARTILE, position);
                }
            }
        }

        // The position shown is capped at the duration. The inline overlay and the interstitial,
        // when present, both get the capped position and the total.
        int videoPosition = Math.min(position, activeAd.ad.priority.intValue());
        if (videoView != null) {
            videoView.onUpdate(videoPosition, activeAd.ad.priority.intValue());
        }
        if (fullscreenView != null) {
            fullscreenView.onUpdate(videoPosition, activeAd.ad.priority.intValue());
        }
    }

    /**
     * Reports errorOverride only when it differs from the value seen last, so an override that
     * stays set is reported once. Clearing it resets lastError, so if it appears again it is
     * reported again. Partial-cache movie ads also queue an UpdateJob.
     */
    @Override
    public final void onUpdate() {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            // invalid state
            reportError(ErrorCode.ASSERTION_ERROR, TAG + ": sizedAd is null on onUpdate()");
            return;
        }

        final ErrorCode newError = errorOverride.get();
        if (newError != null && lastError != newError) {
            reportError(newError, null);
        }
        lastError = newError;

        if (activeAd.ad.adSource == CreativeType.MOVIE && activeAd.ad.autoplayConfig == PlayerType.PARTIAL_CACHE_PLAYER)  {
            eventNotifier.enqueue(activeAd.ad, this, new UpdateJob());
        }
    }

    /**
     * Stores the intent as AdManager's pending task, then on the main thread notifies the click
     * and clears that task. The task is therefore available only until the posted step runs.
     */
    private void handleIntentRedirect(final Intent intent, final ListenerRelay listener) {
        AdManager.getInstance().setPendingTask(new OpenIntentTask(context, intent));

        mainHandler.post(new SafeTask() {
            @Override
            void execute() {
                if (null != listener) {
                    listener.notifyClick();
                }
                AdManager.getInstance().setPendingTask(null);
            }
        });
    }

    private void sendRedirectBeacon(final int position) {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            reportError(ErrorCode.ASSERTION_ERROR, position, TAG + ": sizedAd is null on sendRedirectBeacon()");
            return;
        }

        sendBeacon(BeaconType.REDIRECT, position);
    }

    /**
     * Returns the url unchanged when it contains no "{{". Otherwise it fills the campaign,
     * creative, app and slot ids. Example: "x?c={{CAMPAIGN_ID}}" with campaign 7 becomes "x?c=7".
     */
    private String replaceMacros(final String url) {
        if (!url.contains("{{")) {
            return url;
        }

        final ActiveAd activeAd = currentAd.get();
        return url.replace("{{CAMPAIGN_ID}}", Integer.toString(activeAd.ad.videoConfig.campaignId))
                .replace("{{CREATIVE_ID}}", Integer.toString(activeAd.ad.videoConfig.creativeId))
                .replace("{{APP_ID}}", AdManager.getInstance().config.appId)
                .replace("{{SLOT_ID}}", slotId);
    }

    /**
     * Uses the current playback position, or 0 when no view is bound.
     */
    private void reportError(final ErrorCode errorCode, final String message) {
        final CreativeView creativeView = webView.get();
        reportError(errorCode, creativeView != null ? creativeView.getPlaybackPosition() : 0, message);
    }

    /**
     * Every report moves the state to ERROR, after which only onClose is accepted. A set
     * errorOverride replaces the given code. The ad, format and last shown time are included only
     * when an ad is attached. Releasing the view is posted to the main thread instead of being
     * done inline.
     */
    final void reportError(ErrorCode errCode, final int position, final String message) {
        synchronized (lock) {
            state = AdState.ERROR;
        }

        final ErrorCode err = errorOverride.get();
        if (err != null) {
            errCode = err;
        }

        final ActiveAd activeAd = currentAd.get();
        beaconSender.requestAd(trackingSession, slotId, errCode, message, activeAd != null ? activeAd.ad : null, activeAd != null ? activeAd.format : null,
                activeAd != null ? Long.valueOf(activeAd.getLastShownTime()) : null, soundOn.get(), position);
        fireEvent(TrackingEventType.ERROR);

        final ListenerRelay listener = adListener.get();
        if (listener != null) {
            listener.notifyError(ErrorCode.getCategory(errCode));
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseWebView();
            }
        });
    }

    /**
     * Boxes the position so that int callers reach the Integer overload.
     */
    private void notifyMoat(final MoatLoader.AdEventType type, final int position) {
        notifyMoat(type, Integer.valueOf(position));
    }

    /**
     * Dispatches only on the main thread; from any other thread it posts itself there and returns.
     * A null position sends an event without one.
     */
    private void notifyMoat(final MoatLoader.AdEventType type, final Integer position) {
        if (moatSession == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                MoatLoader.MoatEvent evt = null != position ? new MoatLoader.MoatEvent(type, position) : new MoatLoader.MoatEvent(type);
                moatSession.dispatchEvent(evt);
            } catch (WrappedException thr) {
                // tracking failures do not affect playback
            }
        } else {
            mainHandler.post(new SafeTask() {
                @Override
                void execute() {
                    notifyMoat(type, position);
                }
            });
        }
    }

    /**
     * Full screen exactly while fullscreenView is set.
     */
    final DisplayMode getDisplayMode() {
        return isFullScreen() ? DisplayMode.FULL_SCREEN : DisplayMode.NORMAL;
    }

    /**
     * getAndSet clears the view in one step, so however many calls race, only one releases a given
     * view. It then detaches the inline overlay and asks its former parent to lay out again.
     */
    private void releaseWebView() {
        final CreativeView wv = webView.getAndSet(null);
        if (wv != null) {
            wv.release();
        }

        ViewGroup vg = null;
        if (videoView != null) {
            vg = (ViewGroup) videoView.getParent();
        }
        AdViewUtils.detach(videoView);
        if (vg != null) {
            vg.requestLayout();
        }
    }

    /**
     * The ad's block for this slot, or null when no ad is attached.
     */
    private AdMarkup.AdBlock findAdSettings() {
        final ActiveAd activeAd = currentAd.get();
        if (activeAd == null) {
            return null;
        }
        return AdMarkup.findAdBlock(activeAd.ad, slotId);
    }

    /**
     * Read under lock, like every other access to state.
     */
    public final AdState getState() {
        synchronized (lock) {
            return state;
        }
    }

    private boolean isFullScreen() {
        return fullscreenView != null;
    }

    private boolean isMoatActive() {
        return moatSession != null;
    }

    /**
     * Captures the ad when the task is created but reads the view when the task runs. It returns
     * quietly when tracking info, the view or its player is missing. The duration is the view's
     * value when positive, else ad.priority. START is sent here only for Impression timing.
     */
    private Runnable createMoatStartTask() {
        final ActiveAd activeAd = currentAd.get();

        return new SafeTask() {
            @Override
            void execute() {
                if (activeAd.ad == null || activeAd.ad.extras == null || activeAd.ad.extras.tracking == null) {
                    return;
                }

                final CreativeView creativeView = webView.get();
                if (creativeView == null) {
                    return;
                }

                if (creativeView.getPlayer() == null) {
                    return;
                }

                final AdMarkup.EventTracking moatInfo = activeAd.ad.extras.tracking;
                try {
                    MoatLoader.MoatFactory factory = MoatLoader.MoatFactory.create();
                    moatSession = factory.createTracker(new MoatLoader.ReactivePlugin(moatInfo.vendor));

                    final Map<String, String> extent = new HashMap<>();
                    // Each url and value pair is added with its macros filled.
                    for (AdMarkup.TrackingUrl ti : moatInfo.urls) {
                        extent.put(replaceMacros(ti.url), replaceMacros(ti.value));
                    }
                    final Integer duration = creativeView.getDuration() > 0 ? Integer.valueOf(creativeView.getDuration()) : activeAd.ad.priority;
                    moatSession.trackVideoAd(extent, duration, creativeView);
                    if (moatInfo.timing == AdMarkup.TrackingTiming.Impression) {
                        notifyMoat(MoatLoader.AdEventType.AD_EVT_START, null);
                    }
                } catch (WrappedException thr) {
                    // tracking stays disabled when it cannot be started
                }
            }
        };
    }

    /**
     * Starts the stored intent with the stored context when run. handleIntentRedirect gives one to
     * AdManager as its pending task.
     */
    final static class OpenIntentTask extends SafeTask {
        private final Context context;
        private final Intent intent;

        OpenIntentTask(final Context context, final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        void execute() {
            context.startActivity(intent);
        }
    }
}
