/*
 * Turns the AdController2 calls into RetryableTasks on two TaskQueues: config, ad request and
 * event tasks go to eventQueue, bare URL tasks go to pendingQueue, and the two may be the same
 * queue. init first runs prepare, which reloads stored ad responses, settings, sound settings and
 * metadata from Storage. It then starts the Moat loader and, if prepare succeeded, the queues.
 * start queues a ConfigTask that sends the current tracks, parses the reply into a SlotConfig and
 * hands it to prepareStorage, which updates configRef, metaData and cacheManager, persists them
 * and deletes stale files. errorRef, configRef and soundRef are shared references written by these
 * steps.
 */
package com.ad.media;

import android.content.Context;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ads.playback.SlotConfig;
import com.ads.playback.SourceResolver;
import com.ad.media.playback.config.CacheConfig;
import com.ads.playback.config.MoatConfig;
import com.ad.media.playback.error.ParseException;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.FullListener;
import com.ads.media.playback.markup.VideoConfig;
import com.ads.media.playback.markup.MetaData;
import com.ads.media.playback.markup.RangeListener;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ad.media.playback.util.TaskScheduler;
import com.ad.media.playback.progress.DisplayMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

final class AdController3 implements AdController2 {
    private static final String TAG = AdController2.class.toString();
    private final ExpiredFileCleaner fileCleaner;
    private final AdRequestSerializer requester;
    private final Fetcher fetcher;
    private final TaskQueue pendingQueue;
    /**
     * Receives the last failure seen by ConfigTask, or STORAGE_ERROR when init's preparation
     * fails; nothing in this class clears it.
     */
    private final AtomicReference<ErrorCode> errorRef;
    /**
     * Written by prepare from stored settings and by prepareStorage from each fetched SlotConfig;
     * init reads it to decide the Moat flag.
     */
    private final AtomicReference<CacheConfig> configRef;
    private final AtomicReference<SoundSettings> soundRef;
    private final DataSource responseParser;
    /**
     * Runs the config, request and event tasks; pendingQueue runs the StringTasks from
     * enqueueEvent and may be the same object.
     */
    private final TaskQueue eventQueue;
    private final HttpFetcher httpClient;
    private final FrequencyCapStore capStore;
    private final CacheManager cacheManager;
    private final MetaData metaData;
    private final TaskScheduler clock;
    private final Storage storage;
    private final SourceResolver sourceResolver;
    /**
     * True until the first prepareStorage call that reaches file cleanup; that call removes every
     * stored file name, and later calls remove only dead partial files.
     */
    private boolean firstRun = true;

    /**
     * A task whose work is one HTTP GET of the URL from getUrl; perform reports success to
     * RetryableTask only when the response has details and status exactly 200, so a 204 and a 500
     * both count as failure.
     */
    abstract class BaseTask extends RetryableTask {
        private final Runnable callback = null;

        abstract String getUrl();

        BaseTask(int kind) {
            super(kind);
        }

        @Override
        final boolean perform() throws Exception {
            ResultInfo result = AdController3.this.httpClient.get(getUrl());
            if (!result.hasDetails || result.errorCode != 200) {
                return false;
            }
            if (this.callback != null) {
                this.callback.run();
            }
            return true;
        }
    }

    /**
     * Fetches the ad configuration for the tracks currently held by cacheManager and applies the
     * reply through prepareStorage.
     */
    final class ConfigTask extends RetryableTask {

        ConfigTask() {
            super(RetryableTask.Kind.CONFIG);
        }

        // at most two attempts; a retry follows a failure or a response with skipped ads
        @Override
        final boolean perform() {
            // Trace: if prepareStorage returns success(false), the task succeeds at once.
            // success(true) or an error moves on to the second try, and if that also gives true or
            // an error, the loop ends and perform returns false. A failure stored in errorRef on
            // the first try stays there even when the second try succeeds.
            for (int tries = 0; tries < 2; tries++) {
                // getTracks is read on every try, so the second try sends the tracks as changed by
                // the first try's prepareStorage.
                Result<SlotConfig> mediaResult = this.fetchMedia(AdController3.this.cacheManager.getTracks());
                // A fetch failure is rewrapped with the same error type so both kinds of failure
                // reach the single error branch below.
                Result<Boolean> result = mediaResult.isSuccess ? AdController3.this.prepareStorage(mediaResult.value) : Result.error(mediaResult.errorType);
                if (result.isSuccess) {
                    boolean value = result.value;
                    if (!value) {
                        return true;
                    }
                } else {
                    ErrorCode errorCode = result.errorType;
                    AdController3.this.errorRef.set(errorCode);
                }
            }
            return false;
        }

        private Result<SlotConfig> fetchMedia(Collection<VideoConfig> mediaItems) {
            Result result;
            String body = requester.serializeMarkups(mediaItems);
            ResultInfo resultInfo = httpClient.get(body);

            if (resultInfo.hasDetails) {
                // Status mapping uses integer division. 403 is checked first and gives BAD_APP_ID,
                // so it never reaches the 4xx branch. 503 / 100 == 5 gives a server error and 404
                // / 100 == 4 a client error. Any other code, such as 200 or 302, goes on to body
                // parsing.
                if (resultInfo.errorCode == 403) {
                    result = Result.error(ErrorCode.BAD_APP_ID);
                } else if (resultInfo.errorCode / 100 == 5) {
                    result = Result.error(ErrorCode.NETWORK_SERVER_ERROR);
                } else if (resultInfo.errorCode / 100 == 4) {
                    result = Result.error(ErrorCode.NETWORK_CLIENT_ERROR);
                } else {
                    String response = null;
                    // The title field wins over the raw payload, which is decoded as UTF-8; no
                    // text at all is a response error, while an empty string is treated as
                    // NO_FILL.
                    if (resultInfo.title != null) {
                        response = resultInfo.title;
                    } else if (resultInfo.payload != null) {
                        response =  new String(resultInfo.payload, CharsetHolder.UTF_8);
                    }
                    if (response == null) {
                        result = Result.error(ErrorCode.NETWORK_RESPONSE_ERROR);
                    } else if (response.isEmpty()) {
                        result = Result.error(ErrorCode.NO_FILL);
                    } else {
                        try {
                            SlotConfig ad = responseParser.getAd(response);
                            result = Result.success(ad);
                        } catch (JSONException e) {
                            result = Result.error(ErrorCode.NETWORK_RESPONSE_ERROR);
                        } catch (ParseException e) {
                            ErrorCode errorCode = e.errorCode;
                            result = Result.error(errorCode);
                        }
                    }
                }
            } else {
                // A response without details is reported as a connection error.
                result = Result.error(ErrorCode.NETWORK_CONNECTION_ERROR);
            }
            return result;
        }
    }

    /**
     * Applies one fetched SlotConfig. It returns success(true) when at least one markup was
     * skipped as unusable, success(false) when none was, or the first storage error. The steps run
     * in a fixed order: update the in-memory config and metadata, save the config, save the
     * metadata, save each usable markup, then clean files. A failed save stops every later step,
     * including the cleanup.
     */
    final Result<Boolean> prepareStorage(SlotConfig response) {
        Result<Boolean> result;
        CacheConfig cacheConfig = response.config;
        // configRef is replaced before anything is saved, so a later save failure still leaves the
        // new config in memory.
        this.configRef.set(cacheConfig);
        if (response.fullListeners != null) {
            for (FullListener fullListener : response.fullListeners) {
                // ADD writes into metaData, while REMOVE drops a track from cacheManager. Other
                // actions are ignored.
                if (fullListener.action == FullListener.Action.ADD) {
                    this.metaData.put(fullListener.key, fullListener.value);
                } else if (fullListener.action == FullListener.Action.REMOVE) {
                    this.cacheManager.removeTrack(fullListener.key);
                }
            }
        }
        // Keyed range listener lists are written after the fullListeners actions have been
        // applied.
        if (response.listenersByKey != null) {
            for (Map.Entry<String, List<RangeListener>> entry : response.listenersByKey.entrySet()) {
                this.metaData.put(entry.getKey(), entry.getValue());
            }
        }
        Result<Void> outcome;
        outcome = this.storage.saveMediaConfig(response.config);
        if (!outcome.isSuccess) {
            ErrorCode errorCode = outcome.errorType;
            result = Result.error(errorCode);
        } else {
            outcome = this.storage.saveMetaData(this.metaData);
            if (!outcome.isSuccess) {
                ErrorCode errorCode = outcome.errorType;
                result = Result.error(errorCode);
            } else {
                // One timestamp is taken so every markup is tested against the same moment.
                long now = System.currentTimeMillis();
                boolean skipped = false;
                if (response.mediaItems != null) {
                    for (AdMarkup markup : response.mediaItems) {
                        // Markups for which isUsable is false are not saved or registered; one such
                        // markup makes the result true.
                        if (!this.sourceResolver.isUsable(markup, now)) {
                            skipped = true;
                            continue;
                        }
                        outcome = this.storage.saveResponse(markup);
                        if (outcome.isSuccess) {
                            this.cacheManager.addListener(markup);
                        } else {
                            ErrorCode errorCode = outcome.errorType;
                            // Returning here keeps the markups already saved and registered, skips
                            // cleanup and leaves firstRun unchanged.
                            return Result.error(errorCode);
                        }
                    }
                }
                // After the first run, only files whose PartialFile appears in collectDead are
                // removed. On the first run, every file name listed by storage is passed to
                // removeStaleFiles, and then firstRun is cleared.
                if (!this.firstRun) {
                    ExpiredFileCleaner expiredFileCleaner = this.fileCleaner;
                    List<String> fileNames = new ArrayList<>();
                    for (PartialFile file : expiredFileCleaner.itemStore.collectDead()) {
                        fileNames.add(file.getFileName());
                    }
                    expiredFileCleaner.removeStaleFiles(fileNames);
                } else {
                    ExpiredFileCleaner expiredFileCleaner = this.fileCleaner;
                    expiredFileCleaner.removeStaleFiles(expiredFileCleaner.storage.listFileNames());
                    this.firstRun = false;
                }
                result = Result.success(skipped);
            }
        }
        return result;
    }

    /**
     * All collaborators are supplied by the caller; the atomic references and queues are kept as
     * given, so their contents are shared with whoever created them.
     */
    AdController3(AdRequestSerializer adRequester, DataSource responseParser, Storage storage, CacheManager cacheManager, SourceResolver sourceResolver, AtomicReference<CacheConfig> configRef, AtomicReference<SoundSettings> soundRef, MetaData metaData, HttpFetcher httpClient, Fetcher fetcher, TaskQueue eventQueue, TaskQueue pendingQueue, FrequencyCapStore capStore, ExpiredFileCleaner fileCleaner, AtomicReference<ErrorCode> errorRef, TaskScheduler clock) {
        this.requester = adRequester;
        this.responseParser = responseParser;
        this.storage = storage;
        this.cacheManager = cacheManager;
        this.sourceResolver = sourceResolver;
        this.configRef = configRef;
        this.soundRef = soundRef;
        this.metaData = metaData;
        this.httpClient = httpClient;
        this.fetcher = fetcher;
        this.eventQueue = eventQueue;
        this.pendingQueue = pendingQueue;
        this.capStore = capStore;
        this.fileCleaner = fileCleaner;
        this.errorRef = errorRef;
        this.clock = clock;
    }

    /**
     * Runs prepare, then starts the Moat loader whatever prepare returned, using the config
     * prepare may just have loaded. Only a successful prepare starts the queues; otherwise
     * errorRef gets STORAGE_ERROR rather than the specific error prepare carried.
     */
    @Override
    public final void init(Context context) {
        boolean moatEnabled;
        TaskResult prepare = prepare();
        CacheConfig cacheConfig = this.configRef.get();
        MoatConfig moat;
        // The flag is true only when the config, its moat block and the moat flags are all
        // non-null and enabled is set; any missing level gives false.
        if (cacheConfig != null && cacheConfig.moat != null && (moat = cacheConfig.moat).flags != null && moat.flags.enabled) {
            moatEnabled = true;
        } else {
            moatEnabled = false;
        }
        MoatLoader.start(context, moatEnabled);
        if (prepare.isSuccess) {
            this.eventQueue.start();
            // The identity check keeps a shared queue from being started twice.
            if (this.eventQueue != this.pendingQueue) {
                this.pendingQueue.start();
                return;
            }
            return;
        }
        this.errorRef.set(ErrorCode.STORAGE_ERROR);
    }

    /**
     * Checks the directory and the SDK version, then reloads stored markups, config, user sound
     * settings and mutable metadata, returning the error type of the first failed step.
     */
    private TaskResult prepare() {
        long now = System.currentTimeMillis();
        Result<Void> success = this.storage.prepareDirectory();
        TaskResult result;
        if (!success.isSuccess) {
            result = TaskResult.failure(success.errorType);
            return result;
        }
        success = this.storage.checkSdkVersion();
        if (!success.isSuccess) {
            result = TaskResult.failure(success.errorType);
            return result;
        }
        Result<SlotConfig> responses = this.storage.loadResponses();
        if (!responses.isSuccess) {
            result = TaskResult.failure(responses.errorType);
        } else {
            SlotConfig stored = responses.value;
            if (stored.mediaItems != null) {
                for (AdMarkup markup : stored.mediaItems) {
                    // Mirrors prepareStorage: only markups for which isUsable is true are kept and
                    // registered. The rest are deleted from storage.
                    if (!this.sourceResolver.isUsable(markup, now)) {
                        this.storage.deleteResponse(markup);
                    } else {
                        this.cacheManager.addListener(markup);
                    }
                }
            }
            Result<String> responseStatus = this.storage.getMediaConfig();
            if (!responseStatus.isSuccess) {
                result = TaskResult.failure(responseStatus.errorType);
                return result;
            }
            // A stored config that fails to parse as JSON is ignored: configRef keeps its previous
            // value and preparation continues.
            try {
                this.configRef.set(this.responseParser.getSettings(responseStatus.value));
            } catch (JSONException e) {
            }
            responseStatus = this.storage.getUserConfig();
            if (!responseStatus.isSuccess) {
                result = TaskResult.failure(responseStatus.errorType);
            } else {
                this.soundRef.set(SoundSettings.parse(responseStatus.value));
                responseStatus = this.storage.getMutableMetaData();
                if (!responseStatus.isSuccess) {
                    result = TaskResult.failure(responseStatus.errorType);
                } else {
                    this.metaData.setJson(responseStatus.value);
                    // Runs after stored responses have been registered with cacheManager.
                    this.metaData.setTracks(this.cacheManager.getTracks());
                    this.metaData.toString();
                    result = TaskResult.success();
                }
            }
        }
        return result;
    }

    /**
     * Each call queues a further ConfigTask and then wakes eventQueue.
     */
    @Override
    public final void start() {
        this.eventQueue.enqueue(new ConfigTask());
        this.eventQueue.wake();
    }

    /**
     * Retryable GET of a caller-given string used unchanged as the URL; enqueueEvent creates
     * these.
     */
    final class StringTask extends BaseTask {
        protected final String value;

        StringTask(String value) {
            super(RetryableTask.Kind.STRING);
            this.value = value;
        }

        @Override
        final String getUrl() {
            return this.value;
        }
    }

    /**
     * Queues a REQUEST task that captures all arguments. Unlike in logEvent,
     * cacheManager.updateTrack runs only when the task performs, and only when both slotId and
     * markup are non-null; otherwise cached stays null. Success requires a response with details
     * and status 200.
     */
    @Override
    public final void requestAd(final RequestToken2 token, final String slotId, final ErrorCode errorCode, final String body, final AdMarkup markup, final AdFormat format, final Long shownAt, final Boolean soundOn, final int position) {
        this.eventQueue.enqueue(new RetryableTask(RetryableTask.Kind.REQUEST) {
            @Override
            final boolean perform() throws Exception {
                Boolean cached = null;
                if (!(slotId == null || markup == null)) {
                    cached = Boolean.valueOf(cacheManager.updateTrack(slotId, markup.videoConfig));
                }
                String url = requester.serializeRequest(token, slotId, errorCode, markup, format, shownAt, position, cached);
                // String concatenation turns a null body into the text "null", so post always
                // receives a string.
                ResultInfo result = httpClient.post(url, "" + body);
                if (result.hasDetails && result.errorCode == 200) {
                    return true;
                }
                return false;
            }
        });
        this.eventQueue.wake();
    }

    @Override
    public final void logEvent(ActiveAd ad, RequestToken2 token, boolean soundOn, long position, double maxVisibleRatio, BeaconType beaconType, DisplayMode displayMode, TrackingPoint trackingPoint, Map<String, String> extras) {
        // The extras are copied into a new map owned by the task, so later changes to the caller's
        // map do not reach it, and null extras give an empty map. Example: extras {a=1} with
        // REDIRECT becomes {a=1, bc=1}, and any caller value for bc is replaced by 1.
        Map<String, String> info = new HashMap<>();
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                info.put(entry.getKey(), entry.getValue());
            }
        }
        // beaconType must not be null, since a switch on a null enum throws NullPointerException.
        // Only REDIRECT adds a field.
        switch (beaconType) {
            case REDIRECT:
                info.put("bc", "1");
                break;
            default:
                break;
        }
        // updateTrack runs now on the caller's thread, so cached reflects the moment the event was
        // logged.
        boolean cached = this.cacheManager.updateTrack(token.slotId, ad.ad.videoConfig);
        this.eventQueue.enqueue(new EventTask(ad, token, beaconType, displayMode, soundOn, position, maxVisibleRatio, cached, trackingPoint, info));
        this.eventQueue.wake();
    }

    /**
     * Plain URL tasks go to pendingQueue rather than to eventQueue.
     */
    @Override
    public final void enqueueEvent(String url) {
        this.pendingQueue.enqueue(new StringTask(url));
        this.pendingQueue.wake();
    }

    /**
     * Holds a snapshot of one tracking event; the URL is not built until getUrl is called.
     */
    final class EventTask extends BaseTask {
        protected final long position;
        protected final boolean soundOn;
        protected final boolean cached;
        protected final BeaconType beaconType;
        protected final Map<String, String> extras;
        protected final DisplayMode displayMode;
        private final ActiveAd activeAd;
        private final double maxVisibleRatio;
        protected final RequestToken2 requestToken;
        protected final TrackingPoint trackingPoint;

        EventTask(ActiveAd activeAd, RequestToken2 requestToken, BeaconType beaconType, DisplayMode displayMode, boolean soundOn, long position, double maxVisibleRatio, boolean cached, TrackingPoint trackingPoint, Map<String, String> extras) {
            super(RetryableTask.Kind.EVENT);
            this.activeAd = activeAd;
            this.requestToken = requestToken;
            this.beaconType = beaconType;
            this.displayMode = displayMode;
            this.soundOn = soundOn;
            this.position = position;
            this.maxVisibleRatio = maxVisibleRatio;
            this.cached = cached;
            this.trackingPoint = trackingPoint;
            this.extras = extras;
        }

        /**
         * serializeEvent runs on each call, so every attempt rebuilds the URL from the same
         * captured values.
         */
        @Override
        final String getUrl() {
            return requester.serializeEvent(activeAd, requestToken, beaconType, displayMode, soundOn, position, maxVisibleRatio, cached, trackingPoint, this.extras);
        }
    }
}
