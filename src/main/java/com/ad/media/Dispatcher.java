/*
 * Keeps a list of running ContentLoader jobs in step with the callbacks held in a
 * ListenerRegistry. enqueue registers a callback at a target PlaybackState chosen from the preload
 * mode, and refreshJobs then asks the planner which jobs to stop and which request labels to
 * start. The loaders report back through the LoaderListener methods, each of which drops the job
 * and plans again. On an item error, callbacks are told first; on completion, matching registry
 * entries are pruned. The jobs list is guarded by lock, and registry buckets by their own locks,
 * which are taken only after lock is released.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.config.preload.PreloadMode;
import com.ad.media.playback.config.preload.PreloadPolicy;
import com.ads.media.playback.markup.AdMarkup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Coordinates background loads: decides which ads need to download, runs
 * the download, notifies all listeners when done or failed.
 */
final class Dispatcher implements LoaderListener {

    /**
     * Guards jobs and is held for the whole planning step, so the planner sees the same list that
     * is then changed.
     */
    private final Object lock = new Object();
    /**
     * Loaders added in refreshJobs and removed on completion, on error, or when the planner stops
     * them.
     */
    private final List<ContentLoader> jobs = new ArrayList<>();

    private final FrequencyCapStore store;

    private final JobPlanner planner;

    private final Fetcher fetcher;

    private final PriorityGate gate;

    private final ListenerRegistry listenerRegistry;

    Dispatcher(FrequencyCapStore store,
               JobPlanner planner,
               Fetcher fetcher,
               PriorityGate gate
    ) {
        this.store = store;
        this.planner = planner;
        this.fetcher = fetcher;
        this.gate = gate;
        // The registry is created here, not passed in, so every registration goes through this
        // dispatcher.
        this.listenerRegistry = new ListenerRegistry();
    }

    /**
     * Register interest in preparing {@code markup} for playback according
     * to the preload mode of {@code policy}.  If nothing is left to download
     * we return immediately without refreshing the jobs.
     */
    final void enqueue(AdMarkup markup, LoadCallback callback, PreloadPolicy policy) {
        // Besides skipping the replan, this path also drops the callback from the registry.
        if (this.gate.isReady(markup, policy)) {
            this.listenerRegistry.unregister(markup, callback);
            return;
        }
        // FULL, FULL_ON_DEMAND and FULL_DEFERRED wait for LOADED, FULL_FOR_PLAYBACK for PLAYING,
        // and WARM_UP for WARMING_UP; any other mode registers nothing but still triggers a
        // replan.
        int mode = policy.mode();
        if (mode == PreloadMode.NONE) {
            this.listenerRegistry.unregister(markup, callback);
        } else if (mode == PreloadMode.FULL || mode == PreloadMode.FULL_ON_DEMAND || mode == PreloadMode.FULL_DEFERRED) {
            this.listenerRegistry.register(markup, callback, PlaybackState.LOADED);
        } else if (mode == PreloadMode.FULL_FOR_PLAYBACK) {
            this.listenerRegistry.register(markup, callback, PlaybackState.PLAYING);
        } else if (mode == PreloadMode.WARM_UP) {
            this.listenerRegistry.register(markup, callback, PlaybackState.WARMING_UP);
        }
        this.refreshJobs();
    }

    /**
     * Replans from the registry: it stops the loaders the planner lists in ads and creates a
     * loader for each label in labels.
     */
    private void refreshJobs() {
        List<ContentLoader> started = new ArrayList<>();
        PendingAdItems pending;
        synchronized (this.lock) {
            Map<String, PlaybackState> priorities = this.listenerRegistry.maxPriorities();
            Map<String, AdMarkup> requests = this.listenerRegistry.liveRequests();
            pending = this.planner.plan(this.listenerRegistry, this.jobs);
            // Jobs the planner returns in ads leave the running list here and are interrupted
            // below.
            this.jobs.removeAll(pending.ads);
            for (String label : pending.labels) {
                AdMarkup markup = requests.get(label);
                // A label with no live request is skipped, so no loader is built without markup.
                if (markup == null) continue;
                // A label whose highest registered state is WARMING_UP gets FLAG_ONE; any other
                // state, including a missing entry that reads as null, gets FLAG_TWO.
                int priority = priorities.get(label) == PlaybackState.WARMING_UP ? PlaybackFlags.FLAG_ONE : PlaybackFlags.FLAG_TWO;
                ContentLoader job = new ContentLoader(markup, priority, this.store, this.fetcher, this, this.gate);
                this.jobs.add(job);
                started.add(job);
            }
        }
        // Threads are interrupted and started only after the lock is released, so the lock covers
        // only the list bookkeeping.
        for (ContentLoader job : pending.ads) {
            job.worker.interrupt();
        }
        for (ContentLoader job : started) {
            job.worker.start();
        }
    }

    @Override
    public final void onNetworkError(ContentLoader job) {
        synchronized (this.lock) {
            // No callback is notified and registrations stay in place for the replan that follows.
            this.jobs.remove(job);
        }
        this.refreshJobs();
    }

    @Override
    public final void onItemError(ContentLoader job, PartialFile file, ErrorCode error) {
        // Callbacks hear of the failure before the job is removed; their registrations are not
        // removed here.
        for (LoadCallback listener : this.listenerRegistry.listenersFor(job.request)) {
            listener.onComplete(job.request, file, error);
        }
        synchronized (this.lock) {
            this.jobs.remove(job);
        }
        this.refreshJobs();
    }

    @Override
    public final void onComplete(ContentLoader job, int flags) {
        synchronized (this.lock) {
            this.jobs.remove(job);
        }
        ListenerRegistry registry = this.listenerRegistry;
        // Registry buckets are keyed by the video config id of the finished request.
        String bucketKey = job.request.videoConfig.getId();
        // Locks are nested as registry lock, then bucket lock, after the dispatcher lock has
        // already been released.
        synchronized (registry.lock) {
            ListenerRegistry.ListenerBucket listeners = registry.buckets.get(bucketKey);
            if (listeners != null) {
                ListenerRegistry.RegistryKey removeKey = new ListenerRegistry.RegistryKey(flags);
                synchronized (listeners.lock) {
                    ArrayList<String> emptyKeys = new ArrayList<String>();
                    for (Map.Entry entry : listeners.entries.entrySet()) {
                        boolean remove;
                        List entries = (List) entry.getValue();
                        for (int i = 0; i < entries.size(); ++i) {
                            // When the key built from flags has value FLAG_TWO, every entry is
                            // removed; otherwise only entries waiting for WARMING_UP are removed.
                            remove = removeKey.value == PlaybackFlags.FLAG_TWO
                                    || ((ListenerRegistry.ListenerEntry) entries.get(i)).priority == PlaybackState.WARMING_UP;
                            if (!remove) continue;
                            entries.remove(i);
                            // Steps the index back so the element shifted into slot i is not
                            // skipped.
                            --i;
                        }
                        if (entries.size() != 0) continue;
                        // Emptied lists are collected and removed after the loop, because removing
                        // from the map while iterating its entrySet throws
                        // ConcurrentModificationException.
                        emptyKeys.add((String) entry.getKey());
                    }
                    for (String key : emptyKeys) {
                        listeners.entries.remove(key);
                    }
                }
                // A bucket left with no entries is dropped from the registry.
                if (listeners.isEmpty()) {
                    registry.buckets.remove(bucketKey);
                }
            }
        }
        this.refreshJobs();
    }
}
