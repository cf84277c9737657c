package com.ad.media;

import android.content.Context;
import android.content.Intent;

/**
 * The SDK singleton behind ViewabilityMonitor: the app's settings and the component graph built
 * for them.
 */
final class AdManager extends ViewabilityMonitor {
    private static final Object LOCK = new Object();
    private static AdManager instance = null;

    final Context context;
    final AdPacing config;
    final ConnectivityMonitor monitor;
    private boolean loadingEnabled = false;
    private boolean receiverRegistered = false;
    /**
     * The redirect of a click for an app that opens it itself (app id "46"), set until the click
     * callback has run.
     */
    private volatile Runnable pendingTask = null;

    private AdManager(Context context, AdPacing config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.monitor = new ConnectivityMonitor(this.context, config);
    }

    /**
     * Builds the singleton on the first call; later calls keep the first settings.
     */
    public static void initialize(Context context, AdPacing config) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AdManager(context, config);
            }
        }
    }

    /**
     * The singleton; initialize must have run.
     */
    static AdManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                throw new IllegalStateException("ViewabilityMonitor.initialize has not been called");
            }
            return instance;
        }
    }

    /**
     * Loads the stored ads and settings, starts the work queues, fetches ads and follows
     * connectivity. Only the first call does anything.
     */
    @Override
    public void enableLoading() {
        synchronized (LOCK) {
            if (loadingEnabled) {
                return;
            }
            loadingEnabled = true;
            context.registerReceiver(monitor.connectivityReceiver, monitor.intentFilter);
            receiverRegistered = true;
        }
        monitor.adRenderer.init(context);
        monitor.adRenderer.start();
    }

    /**
     * Stops following connectivity.
     */
    @Override
    public void release() {
        synchronized (LOCK) {
            if (receiverRegistered) {
                context.unregisterReceiver(monitor.connectivityReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * The sound setting the user chose last; on until one was chosen.
     */
    boolean isSoundEnabled() {
        SoundSettings settings = monitor.adController.getCallback();
        return settings == null
                || settings.soundMode != com.ads.media.playback.markup.AdMarkup.ViewabilityMode.DISABLED;
    }

    void setPendingTask(Runnable task) {
        pendingTask = task;
    }

    /**
     * Opens a click's redirect from the application context.
     */
    void openRedirect(String slotId, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
