/*
 * Runs a full-screen video ad inside a translucent dialog on a host Activity, layering a
 * mid-playback button panel and an end card panel into one root layout. resetPanels builds the
 * button panel from the mid config and showEndCard builds the end card from the post config; each
 * sets the activity's requested orientation and then posts the panel's setup and insertion to the
 * main looper. A 200 ms main-thread tick, started by the constructor, rebuilds panels when the
 * screen size changes and pushes the playback position to them while the dialog is showing.
 * dismissDialog is the shared exit path: it runs once, applies the configured sound mode, restores
 * the orientation captured at construction and hands the final position back to the media player.
 */
package com.ad.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ads.media.playback.markup.AdMarkup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class AdInterstitialController implements SizeListener {
    private static final String TAG = "com.a.a.cd";

    final FrameLayout rootLayout;
    final Dialog dialog;
    final CreativeView videoController;
    private final Activity activity;
    private final ActiveAd activeAd;
    final VideoAdController mediaPlayer;
    private final FrequencyCapStore imageLoader;
    private final CallbackDispatcher callbackDispatcher;
    final NetworkChecker screenInfo;

    private final WebViewAd.WebViewListener htmlCallback;
    private final AdOverlayView2.OnAdClickListener clickCallback;
    private final SwipeDismissTouchListener.DismissCallback dismissCallback;
    final AdMarkup.ButtonConfigs adConfig;
    AdView2 buttonPanel;
    AdView2 ctaPanel;
    final Handler mainHandler;
    /**
     * Sound state read at construction; restored on exit when the sound exit mode is
     * CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN.
     */
    private final boolean wasSoundOn;
    /**
     * Orientation the activity requested before any panel changed it; dismissDialog puts it back.
     */
    private final int originalOrientation;
    /**
     * Set by the first dismissDialog call; later calls, whether from back press, swipe, the
     * foreground monitor or a dismiss listener, return early.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Screen size seen by the last tick; ShowTask seeds it just before showing, so the first tick
     * rebuilds panels only if the size has changed since then.
     */
    int lastWidth;
    int lastHeight;

    AdInterstitialController(
            final Context context, final FrequencyCapStore imageLoader, CreativeView videoController,
            VideoAdController mediaPlayer, ActiveAd activeAd, final AdMarkup.ButtonConfigs adConfig,
            CallbackDispatcher callbackDispatcher, final WebViewAd.WebViewListener htmlCallback,
            final AdOverlayView2.OnAdClickListener clickCallback) {
        // A non-Activity context falls back to the first unpaused activity found by reflection; if
        // none is found, construction fails with a RuntimeException.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            // find an activity for our context
            this.activity = findCurrentActivity();
            if (activity == null) {
                throw new RuntimeException("Activity not found!");
            }
        }

        this.videoController = videoController;
        this.imageLoader = imageLoader;
        this.mediaPlayer = mediaPlayer;
        this.activeAd = activeAd;

        this.adConfig = adConfig;
        this.callbackDispatcher = callbackDispatcher;
        this.htmlCallback = htmlCallback;
        this.clickCallback = clickCallback;
        this.screenInfo = new DeviceInfo(activity);
        this.dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Back on a rewarded video closes the ad only after the creative reports
                // completion and is otherwise consumed; other formats close at once. Errors are
                // logged rather than propagated into the dialog's back handling.
                try {
                    // handle reward ad case
                    if (activeAd.format == AdFormat.VIDEO_REWARD) {
                        if (videoController.isCompleted()) {
                            dismissDialog();
                        }
                        return;
                    }
                    dismissDialog();
                } catch (Throwable t) {
                    Logger.logError(t);
                }
            }
        };

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        this.rootLayout = new FrameLayout(activity);

        // apply background color from the config
        this.rootLayout.setBackgroundColor(
                AdViewUtils.parseColor(adConfig.backgroundColor));

        this.originalOrientation = activity.getRequestedOrientation();
        this.mainHandler = new Handler(Looper.getMainLooper());

        // remember current sound state
        wasSoundOn = videoController.isSoundOn();

        // forward touch callbacks to the panels
        final SwipeDismissTouchListener.DismissCallback dismissCallbackWrapper =
                new SwipeDismissTouchListener.DismissCallback() {
                    @Override
                    public void onMove() {
                        if (buttonPanel != null) {
                            buttonPanel.clearViewTracking();
                        }
                        if (ctaPanel != null) {
                            ctaPanel.clearViewTracking();
                        }
                    }
                    @Override
                    public void onDismiss() {
                        if (buttonPanel != null) {
                            buttonPanel.refreshControls();
                        }
                        if (ctaPanel != null) {
                            ctaPanel.refreshControls();
                        }
                    }
                    @Override
                    public void onDismissed() {
                        dismissDialog();
                    }
                };
        this.dismissCallback = dismissCallbackWrapper;

        mainHandler.postDelayed(new SafeTask() {
            @Override
            final void execute() {
                // The position is read once so both panels get the same value. The tick reposts
                // itself every 200 ms only while the dialog is showing, so the loop ends for good
                // after the first run that finds the dialog hidden, including a run that fires
                // before the dialog is first shown.
                if (dialog.isShowing()) {
                    final int currentPosition = videoController.getPlaybackPosition();
                    // screen rotated?
                    final int width = screenInfo.getScreenWidth();
                    final int height = screenInfo.getScreenHeight();
                    // A size change, for example 1080x1920 becoming 1920x1080 after rotation,
                    // rebuilds both panels' controls before the progress update.
                    if (width != lastWidth || height != lastHeight) {
                        // re-layout replay and cta buttons
                        lastWidth = width;
                        lastHeight = height;
                        if (buttonPanel != null) {
                            buttonPanel.rebuildControls();
                        }
                        if (ctaPanel != null) {
                            ctaPanel.rebuildControls();
                        }
                    }
                    if (buttonPanel != null) {
                        buttonPanel.updateProgress(currentPosition);
                    }
                    if (ctaPanel != null) {
                        ctaPanel.updateProgress(currentPosition);
                    }

                    mainHandler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    final void showEndCard() {
        // Existing panels are torn down before the switch; the button panel also gets clearViews,
        // while the end card only loses its children.
        rootLayout.removeAllViews();
        if (buttonPanel != null) {
            buttonPanel.clearViews();
            buttonPanel.removeAllViews();
        }
        buttonPanel = null;
        if (ctaPanel != null) {
            ctaPanel.removeAllViews();
        }
        ctaPanel = null;

        // CALL_TO_ACTION builds the end card from compactSettings; CUSTOM_LAYOUT uses
        // expandedSettings and yields no end card when those are null; REPLAY and EXIT_FULL_SCREEN
        // create no panel here.
        switch (adConfig.postConfig.type) {
            case REPLAY:
                replay();
                break;
            case EXIT_FULL_SCREEN:
                dismissDialog();
                break;
            case CALL_TO_ACTION:
                ctaPanel =
                        new AdOverlayView(activity, imageLoader, videoController, activeAd, this,
                                          adConfig.postConfig.compactSettings, screenInfo, callbackDispatcher, clickCallback,
                                          dismissCallback);
                break;
            case CUSTOM_LAYOUT:
                if (adConfig.postConfig.expandedSettings != null) {
                    final AdView2.AdConfig customConfig = new AdView2.AdConfig(adConfig.postConfig.expandedSettings);
                    ctaPanel =
                            new AdView2(activity, imageLoader, videoController, activeAd, this, customConfig, screenInfo,
                                        callbackDispatcher, htmlCallback, clickCallback, dismissCallback);
                }
                break;
            default:
                break;
        }

        // The panel's orientation is requested first, while building and adding it is posted to a
        // later main-looper pass, so hasEndCard is already true before the panel is on screen.
        if (ctaPanel != null) {
            final int requestedOrientation = ctaPanel.getOrientation();
            activity.setRequestedOrientation(requestedOrientation);
            mainHandler.post(new SafeTask() {
                @Override
                final void execute() {
                    ctaPanel.initViews();
                    rootLayout.addView(ctaPanel);
                }
            });
        }
    }

    /**
     * Closes the ad as soon as this app's process stops being foreground; once the bounded checks
     * run out, polling stops silently and the ad stays open.
     */
    private void monitorAppForeground() {
        // close the dialog when the app is no longer in foreground
        mainHandler.post(new SafeTask() {
            private final int interval = 5000;
            private int checks = 0;

            @Override
            final void execute() {
                // check every 200 ms, at most 26 times, whether our app is still in foreground
                if (checks++ > 25) {
                    return;
                }
                if (!AdInterstitialController.isAppForeground(activity)) {
                    dismissDialog();
                    return;
                }
                mainHandler.postDelayed(this, 200);
            }
        });

    }

    /**
     * Looks for a running process named exactly like the package with IMPORTANCE_FOREGROUND; a
     * null process list counts as background, and processes with other names do not match.
     */
    private static boolean isAppForeground(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the framework's ActivityThread activity records by reflection and returns the activity
     * of the first record whose paused flag is false, in the map's iteration order. Any reflection
     * failure is swallowed and yields null, which the constructor turns into an exception.
     */
    private static Activity findCurrentActivity() {
        try {
            final Class activityThreadClass = Class.forName("android.app.ActivityThread");
            final Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            final Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            final Map activities = (Map) activitiesField.get(activityThread);
            for (final Object activityRecord : activities.values()) {
                final Class activityRecordClass = activityRecord.getClass();
                final Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    final Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * Clears both panels, then builds the mid-playback button panel from midConfig:
     * BUTTON_PLACEMENT_CONFIG uses the collapsed settings together with the ad,
     * CUSTOM_LAYOUT_CONFIG the expanded settings when both they and a click callback exist. Any
     * other type returns right after clearing, leaving no panel.
     */
    final void resetPanels() {
        rootLayout.removeAllViews();
        if (ctaPanel != null) {
            ctaPanel.clearViews();
            ctaPanel.removeAllViews();
        }
        ctaPanel = null;
        if (buttonPanel != null) {
            buttonPanel.removeAllViews();
        }
        buttonPanel = null;

        AdView2.AdConfig panelConfig = null;
        switch (adConfig.midConfig.type) {
            case BUTTON_PLACEMENT_CONFIG:
                panelConfig = new AdView2.AdConfig(adConfig.midConfig.collapsed, activeAd.ad);
                break;
            case CUSTOM_LAYOUT_CONFIG:
                if (adConfig.midConfig.expanded != null && clickCallback != null) {
                    panelConfig = new AdView2.AdConfig(adConfig.midConfig.expanded);
                }
                break;
            default:
                return;
        }
        buttonPanel =
                new AdView2(activity, imageLoader, videoController, activeAd, this,
                        panelConfig, screenInfo, callbackDispatcher,
                        htmlCallback, clickCallback, dismissCallback);

        // As with the end card, the orientation is requested immediately, and panel setup plus
        // insertion are posted to the main looper.
        final int requestedOrientation = buttonPanel.getOrientation();
        activity.setRequestedOrientation(requestedOrientation);
        mainHandler.post(new SafeTask() {
            @Override
            final void execute() {
                buttonPanel.initViews();
                rootLayout.addView(buttonPanel);
            }
        });
    }

    final void seekTo(int positionMs) {
        mediaPlayer.seekTo(positionMs);
    }

    /**
     * Hands the current position to the player's onClick; each call with true starts another
     * independent foreground poll loop.
     */
    final void startPlayback(boolean startMonitor) {
        final int position = videoController.getPlaybackPosition();
        mediaPlayer.onClick(position);
        if (startMonitor) {
            monitorAppForeground();
        }
    }

    /**
     * CALL_TO_ACTION and CUSTOM_LAYOUT defer to showEndCard, which switches on the same type
     * again; exit and replay are handled directly, and other types do nothing.
     */
    final void handlePlaybackEnd() {
        switch (adConfig.postConfig.type) {
            case CALL_TO_ACTION:
                showEndCard();
                break;
            case EXIT_FULL_SCREEN:
                dismissDialog();
                return;
            case REPLAY:
                replay();
                return;
            case CUSTOM_LAYOUT:
                showEndCard();
                break;
            default:
                break;
        }
    }

    final void setSoundOn(boolean soundOn) {
        mediaPlayer.applySound(soundOn);
    }

    final void dismissDialog() {
        // dismiss only once
        if (closed.getAndSet(true)) {
            return;
        }
        if (buttonPanel != null) {
            buttonPanel.clearViews();
        }
        if (ctaPanel != null) {
            ctaPanel.clearViews();
        }
        // respect sound exit behavior
        final AdMarkup.InteractionConfig.SoundExitConfig soundExit = this.adConfig.soundExitConfig;
        // Modes not listed here leave the sound as it is.
        switch (soundExit.mode) {
            case ENABLE:
                mediaPlayer.applySound(true);
                break;
            case DISABLE:
                mediaPlayer.applySound(false);
                break;
            case CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN:
                mediaPlayer.applySound(wasSoundOn);
                break;
        }
        // The position is read after the dialog closes, the creative is unpaused and the original
        // orientation restored before the format-specific call: rewarded ads report onClose,
        // others exitFullScreen, both with that position.
        dialog.dismiss();
        final int position = videoController.getPlaybackPosition();
        videoController.setPaused(false);
        activity.setRequestedOrientation(originalOrientation);
        if (activeAd.format == AdFormat.VIDEO_REWARD) {
            mediaPlayer.onClose(position);
        } else {
            mediaPlayer.exitFullScreen(position);
        }
    }

    /**
     * Rebuilding the mid-playback panel also drops any end card; playback is then rewound.
     */
    final void replay() {
        resetPanels();
        mediaPlayer.rewindPlayback();
    }

    /**
     * True from the moment showEndCard assigns the panel, even before its posted setup has run.
     */
    final boolean hasEndCard() {
        return ctaPanel != null;
    }

    /**
     * Toggles playback: pauses when the creative reports playing, otherwise resumes.
     */
    final void restorePlayback() {
        if (videoController.isPlaying()) {
            mediaPlayer.pausePlayback();
        } else {
            mediaPlayer.resumePlayback();
        }
    }

    /**
     * Forwards player progress to whichever panels currently exist.
     */
    @Override
    public final void onUpdate(final int positionMs, final int durationMs) {
        if (buttonPanel != null) {
            buttonPanel.onUpdate(positionMs, durationMs);
        }
        if (ctaPanel != null) {
            ctaPanel.onUpdate(positionMs, durationMs);
        }
    }
}
