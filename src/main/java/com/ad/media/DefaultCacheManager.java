package com.ad.media;

import android.os.Handler;
import android.os.Looper;

import com.ad.media.playback.config.CacheConfig;
import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.ImageRef;
import com.ads.media.playback.markup.MetaData;
import com.ads.media.playback.markup.VideoConfig;
import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ads.playback.SourceResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The cached ads: registers each ad's files for download, picks an ad for a slot and drops ads
 * that are used up or cannot be shown. The creatives of the cached ads are its tracks.
 */
final class DefaultCacheManager implements CacheManager {
    /**
     * Asks the dispatcher to fetch every file of a newly cached ad.
     */
    private static final PreloadPolicy PREFETCH = new PreloadPolicy() {
        @Override
        public int mode() {
            return PreloadMode.FULL;
        }
    };

    private final Storage storage;
    private final FrequencyCapStore files;
    private final WeakRegistry registry;
    private final ActiveAdTracker activeAds;
    private final SourceResolver resolver;
    private final TaskQueue queue;
    private final AtomicReference<CacheConfig> configRef;
    private final AtomicReference<SoundSettings> soundRef;
    private final MetaData metaData;
    private final Dispatcher dispatcher;
    private final Random random;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Cached ads by adId, in the order they arrived.
     */
    private final Map<String, AdMarkup> ads = new LinkedHashMap<String, AdMarkup>();
    private boolean queueStarted = false;

    DefaultCacheManager(Storage storage, FrequencyCapStore files, WeakRegistry registry, ActiveAdTracker activeAds,
                        SourceResolver resolver, TaskQueue queue, AtomicReference<CacheConfig> configRef,
                        AtomicReference<SoundSettings> soundRef, MetaData metaData, Dispatcher dispatcher, Random random) {
        this.storage = storage;
        this.files = files;
        this.registry = registry;
        this.activeAds = activeAds;
        this.resolver = resolver;
        this.queue = queue;
        this.configRef = configRef;
        this.soundRef = soundRef;
        this.metaData = metaData;
        this.dispatcher = dispatcher;
        this.random = random;
    }

    @Override
    public final Collection<VideoConfig> getTracks() {
        List<VideoConfig> tracks = new ArrayList<VideoConfig>();
        synchronized (lock) {
            for (AdMarkup ad : ads.values()) {
                if (!tracks.contains(ad.videoConfig)) {
                    tracks.add(ad.videoConfig);
                }
            }
        }
        return tracks;
    }

    /**
     * Caches an ad: each of its files gets a PartialFile (loaded from storage when already
     * there), the files are tied to the ad for cleanup, and their download is queued.
     */
    @Override
    public final void addListener(AdMarkup adMarkup) {
        List<PartialFile> adFiles = new ArrayList<PartialFile>();
        for (ImageRef ref : adMarkup.overlays) {
            PartialFile file;
            boolean created = false;
            synchronized (files.lock) {
                Map<String, PartialFile> map = ref.persistent ? files.persistentCaps : files.transientCaps;
                file = map.get(ref.key);
                if (file == null) {
                    // size is what must be loaded before the ad may show: the whole file
                    file = new PartialFile(ref.key, ref.persistent, Integer.MAX_VALUE);
                    map.put(ref.key, file);
                    created = true;
                }
            }
            if (created) {
                storage.readFile(file);
            }
            adFiles.add(file);
        }
        synchronized (registry.lock) {
            registry.refs.add(new WeakRegistry.Ref(new WeakReference<AdMarkup>(adMarkup), adFiles));
        }
        synchronized (lock) {
            ads.put(adMarkup.adId, adMarkup);
        }
        dispatcher.enqueue(adMarkup, this, PREFETCH);
    }

    /**
     * A play of the creative was counted, so its ads are used up.
     */
    @Override
    public final void addTrack(VideoConfig track) {
        removeTrack(track.getId());
    }

    @Override
    public final void removeTrack(VideoConfig track) {
        removeTrack(track.getId());
    }

    @Override
    public final void removeTrack(String id) {
        List<AdMarkup> removed = new ArrayList<AdMarkup>();
        synchronized (lock) {
            for (Iterator<AdMarkup> it = ads.values().iterator(); it.hasNext(); ) {
                AdMarkup ad = it.next();
                if (ad.videoConfig.getId().equals(id)) {
                    removed.add(ad);
                    it.remove();
                }
            }
        }
        for (AdMarkup ad : removed) {
            storage.deleteResponse(ad);
        }
    }

    /**
     * Called when a file failed to be stored: its stored bytes are dropped so it is fetched anew.
     */
    @Override
    public final void open(PartialFile file) {
        storage.deleteEntry(file.getFileName());
        file.reset(null, false, 0);
    }

    /**
     * Picks, on the work queue, a cached ad that may show in the token's slot and format, and
     * hands it to the listener on the main thread, or the reason there is none.
     */
    @Override
    public final void attachSource(final RequestToken2 token, final LoadListener listener) {
        synchronized (lock) {
            if (!queueStarted) {
                queueStarted = true;
                queue.start();
            }
        }
        queue.enqueue(new RetryableTask(RetryableTask.Kind.REQUEST) {
            @Override
            boolean perform() {
                final ErrorCode error = resolver.check(token.slotId, token.format, configRef.get());
                if (error != null) {
                    deliverError(listener, error);
                    return true;
                }
                long now = System.currentTimeMillis();
                List<AdMarkup> candidates = new ArrayList<AdMarkup>();
                synchronized (lock) {
                    for (AdMarkup ad : ads.values()) {
                        if (resolver.isUsableFor(ad, token.slotId, token.format, now)) {
                            candidates.add(ad);
                        }
                    }
                }
                if (candidates.isEmpty()) {
                    deliverError(listener, ErrorCode.NO_CACHED_AD);
                    return true;
                }
                final ActiveAd activeAd = new ActiveAd(candidates.get(random.nextInt(candidates.size())), token.format);
                activeAds.track(activeAd);
                mainHandler.post(new SafeTask() {
                    @Override
                    void execute() {
                        listener.onSuccess(activeAd);
                    }
                });
                return true;
            }
        });
        queue.wake();
    }

    private void deliverError(final LoadListener listener, final ErrorCode error) {
        mainHandler.post(new SafeTask() {
            @Override
            void execute() {
                listener.onError(error);
            }
        });
    }

    @Override
    public final void setCallback(SoundSettings settings) {
        soundRef.set(settings);
        storage.saveUserConfig(settings);
    }

    /**
     * True when the creative shown in slot key is still cached.
     */
    @Override
    public final boolean updateTrack(String key, VideoConfig track) {
        synchronized (lock) {
            for (AdMarkup ad : ads.values()) {
                if (ad.videoConfig.equals(track)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final SoundSettings getCallback() {
        return soundRef.get();
    }

    @Override
    public final CacheConfig getStats() {
        return configRef.get();
    }

    /**
     * Forgets every cached ad; the stored copies stay for the next start.
     */
    @Override
    public final void close() {
        synchronized (lock) {
            ads.clear();
        }
    }

    /**
     * True when an ad check is due: no cached ad, or pacing holds back every cached creative.
     */
    @Override
    public final boolean isReady() {
        long now = System.currentTimeMillis();
        for (VideoConfig track : getTracks()) {
            Long allowedTime = metaData.nextAllowedTime(track);
            if (allowedTime == null || allowedTime <= now) {
                return false;
            }
        }
        return true;
    }

    /**
     * A download of the ad finished; with an error the ad cannot be shown.
     */
    @Override
    public final void onComplete(AdMarkup markup, PartialFile file, ErrorCode errorCode) {
        if (errorCode != null) {
            handleInaccessible(markup, file, errorCode);
        }
    }

    @Override
    public final void handleInaccessible(AdMarkup adMarkup, PartialFile file, ErrorCode errorCode) {
        boolean removed;
        synchronized (lock) {
            removed = ads.remove(adMarkup.adId) != null;
        }
        if (removed) {
            storage.deleteResponse(adMarkup);
        }
    }
}
