/*
 * Plays a video ad on a TextureView and reports playback and viewability events to eventTracker.
 * createTextureView attaches the view; when its SurfaceTexture is available a Surface is built and
 * startPlayer is posted to the main thread, where it creates the player, wires listeners and sets
 * the display. onPrepared moves to PREPARE. A later startPlaybackInternal, from checkViewability
 * or setPaused, plays through runWhenReady, which first seeks to any pending position.
 * playerState, displayState and the flags are guarded by the inherited lock; window focus, attach
 * and visibility changes rebuild or release the texture and player.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ads.playback.PartialFile;
import com.ad.media.playback.error.ParseException;
import com.ad.media.playback.model.PlayerType;
import com.ad.media.playback.util.Runnables;
import com.ad.media.playback.viewability.ViewabilityMonitor;

import java.util.concurrent.atomic.AtomicReference;

class VideoCreativeView extends CreativeView {
    static final String TAG = "com.a.a.ca";

    protected final ActiveAd adItem;
    protected final ResultCallback3 eventTracker;
    protected final FrequencyCapStore resourceFactory;
    /**
     * Cached movie file handed to the player in setDisplay.
     */
    final PartialFile mediaSource;
    VideoPlayer player;

    final Storage loader;
    final ErrorReporter contentLoader;

    private TextureView textureView;
    private TextureView staleTextureView;
    /**
     * Set to the player's duration in onPrepared; getPlaybackPosition returns it once finished.
     */
    int savedPosition;
    private int playbackPosition = 0;
    private boolean isSoundOn = true;
    /**
     * Counts rebuilds after error -38 and is cleared each time a texture view is requested.
     */
    int retryCount = 0;
    /**
     * Tracks the player's lifecycle; isPlayerReady is true only in PREPARE, PLAYING, PAUSED or
     * FINISHED.
     */
    int playerState;
    /**
     * Tracks what the view wants; startPlaybackInternal sets PLAYING before the player is ready,
     * and onPrepared then moves it to PREPARE.
     */
    int displayState;
    LoadingView overlayView;
    boolean isFinished;
    private ImageView posterImage;
    private ImageView frameImage;
    Surface surface;
    private boolean isPaused = false;
    /**
     * True between the player's onStarted and onStopped; while true checkViewability will not
     * start playback.
     */
    boolean isVideoVisible;
    /**
     * Set by onStopped; the next successful play clears it and reports onEnd instead of onResume.
     */
    boolean isCompleted;
    /**
     * Not touched by resetState, so onVideoStart fires once per instance and later starts go to
     * the completion listener.
     */
    private boolean isFirstStart = true;
    private boolean isPrepared;
    /**
     * Pending seek: when set, runWhenReady seeks to playbackPosition before running its action.
     */
    private boolean shouldPlay;
    private boolean isSeeking;
    private final boolean clickEnabled;
    protected final Context context;
    final AtomicReference<Releasable> clickListenerRef = new AtomicReference<>();
    private final AtomicReference<ResultCallback2> completionListenerRef = new AtomicReference<>();
    /**
     * Null below API 24, where it is never registered.
     */
    private final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    VideoCreativeView(
        final Context context, final Storage loader, final ErrorReporter contentLoader,
        final FrequencyCapStore resourceFactory, final ActiveAd adItem, final ResultCallback3 eventTracker,
        CreativeSize creativeSize, final boolean clickEnabled, final CallbackNotifier listener) {
        super(context, adItem.ad.layoutConfig, creativeSize, listener);
        this.context = context;

        this.loader = loader;
        this.contentLoader = contentLoader;
        this.mediaSource = resourceFactory.getCap(adItem.ad.startConfig);
        // Gaining focus rebuilds the texture view; losing it releases the player and both texture
        // views.
        windowFocusListener = Build.VERSION.SDK_INT >= 24
            ? new ViewTreeObserver.OnWindowFocusChangeListener()
        {
            @Override
            public final void onWindowFocusChanged(boolean hasFocus) {
                try {
                    if (hasFocus) {
                        ensureTextureView();
                    } else {
                        releaseTextures();
                    }
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        }
            : null;

        // Added to this view after the container, so it draws above the video and is not resized
        // by onMeasure.
        overlayView = new LoadingView(context);
        addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setVisibility(GONE);

        this.clickEnabled = clickEnabled;
        // Starts in IDLE with shouldPlay set, so the first playback seeks to position 0.
        resetState();

        this.resourceFactory = resourceFactory;
        this.adItem = adItem;
        this.eventTracker = eventTracker;

        this.posterImage = null;
        // A poster is attached only when its cached file is complete and decodes; added first, it
        // lies beneath later texture views.
        if (this.adItem.ad.midConfig != null) {
            final PartialFile posterSource = this.resourceFactory.getCap(this.adItem.ad.midConfig);
            if (posterSource != null && posterSource.isComplete()) {
                final Result loaded = BitmapLoader.load(posterSource);
                if (loaded.isSuccess) {
                    posterImage = new ImageView(context);
                    posterImage.setImageBitmap((Bitmap)loaded.value);
                    attachView(posterImage);
                }
            }
        }
    }

    /**
     * With no texture view or an IDLE display this only creates the view; the player becomes ready
     * through surface callbacks, and a later call plays it.
     */
    final void startPlaybackInternal() {
        final boolean textureRequired;
        synchronized (lock) {
            textureRequired = (displayState == DisplayState.IDLE || textureView == null);
            displayState = DisplayState.PLAYING;
        }
        if (!textureRequired) {
            synchronized (lock) {
                if (player == null) {
                    return;
                }
                if (isPlayerReady() && !player.isPlaying()) {
                    runWhenReady(new Runnable() {
                        @Override
                        public final void run() {
                            player.play();

                            // The still frame from a pause is dropped once live frames show.
                            AdViewUtils.recycle(frameImage);
                            frameImage = null;

                            playerState = PlayerState.PLAYING;
                            setKeepScreenOn(true);
                            overlayView.setVisibility(GONE);

                            // Example: first play after a reset reports onStart; a play after a
                            // pause reports onResume; a play after onStopped reports only onEnd.
                            final boolean firstStart = !isPrepared;
                            if (firstStart) {
                                isPrepared = true;
                                playbackPosition = 0;
                            }
                            boolean resumed = !firstStart;
                            final boolean completed = isCompleted;
                            if (completed) {
                                isCompleted = false;
                                resumed = false;
                            }

                            if (firstStart) {
                                onStart();
                            }
                            if (resumed) {
                                onResume();
                            }
                            if (completed) {
                                onEnd();
                            }
                        }
                    });
                }
            }
        } else {
            createTextureView(null);
        }
    }

    /**
     * A ready player is stopped and its current frame captured as a still image; displayState
     * becomes PAUSED even when the player is not ready. onPause is reported outside the lock.
     */
    final void pausePlayback() {
        synchronized (lock) {
            if (player == null) {
                return;
            }
            // Clears any in-flight seek so the next runWhenReady is not dropped.
            isSeeking = false;
            if (isPlayerReady()) {
                player.stop();
                showLastFrame();

                playerState = PlayerState.PAUSED;
            }
            displayState = DisplayState.PAUSED;
            setKeepScreenOn(false);
        }
        onPause();
    }

    @Override
    final boolean isSoundOn() {
        synchronized (lock) {
            return isSoundOn;
        }
    }

    final void ensureTextureView() {
        createTextureView(null);
    }

    /**
     * The position is kept even if a seek is in flight, so a later runWhenReady applies it; when
     * ready the empty action just performs the seek now.
     */
    @Override
    final void seekTo(int position) {
        synchronized (lock) {
            final Runnable seek = Runnables.EMPTY;
            playbackPosition = position;
            shouldPlay = true;
            runWhenReady(seek);
        }
    }

    @Override
    final int getPlaybackPosition() {
        // After completion the duration is returned; otherwise the stored position is refreshed
        // only while the player is playing.
        synchronized (lock) {
            if (isFinished) {
                return savedPosition;
            } else if (playerState != PlayerState.ERROR && player != null && player.isPlaying()) {
                playbackPosition = player.getCurrentPosition();
            }
            return playbackPosition;
        }
    }

    @Override
    final void restart() {
        // resetState releases the player and parks the current texture view as stale before a new
        // one is created.
        resetState();
        isPaused = false;
        createTextureView(null);
    }

    /**
     * Callers hold the lock. The current texture view is kept as stale rather than recycled, and
     * the previous stale view is recycled 3 x animationDuration = 600 ms later with its listener
     * removed.
     */
    final void releaseResources() {
        setKeepScreenOn(false);
        if (player != null) {
            player.release();
            player = null;
        }
        if (staleTextureView != null) {
            staleTextureView.setSurfaceTextureListener(null);
            final TextureView oldView = staleTextureView;
            mainHandler.postDelayed(new SafeTask() {
                @Override final void execute() {AdViewUtils.recycle(oldView);}
            }, animationDuration * 3);
        }
        staleTextureView = textureView;
        textureView = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            ensureTextureView();
            if (Build.VERSION.SDK_INT >= 24) {
                getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
            }
        } catch (final Throwable t) {
            Logger.logError(t);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Texture release and listener removal run only on API 24+, matching the registration in
        // onAttachedToWindow.
        super.onDetachedFromWindow();
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                releaseTextures();
                getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
        } catch (final Throwable t) {
            Logger.logError(t);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            try {
                ensureTextureView();
            } catch (final Throwable t) {
                Logger.logError(t);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            try {
                ensureTextureView();
            } catch (final Throwable t) {
                Logger.logError(t);
            }
        }
    }

    private boolean isPlayerPlaying() {
        return player != null && isPlayerReady() && player.isPlaying();
    }

    private boolean isPlayerReady() {
        return player != null &&
            surface != null &&
            playerState != PlayerState.ERROR &&
            playerState != PlayerState.IDLE &&
            playerState != PlayerState.INIT;
    }

    private void resetPlayer() {
        // shouldPlay stays or becomes true if the player was playing or paused, so a rebuilt
        // player seeks back to playbackPosition. Callers hold the lock; pausePlayback re-entering
        // it is allowed since Java monitors are reentrant.
        shouldPlay = shouldPlay || playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED;
        isSeeking = false;

        if (isPlayerPlaying()) {
            pausePlayback();
        }

        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }

        playerState = PlayerState.IDLE;
        displayState = DisplayState.IDLE;
    }

    /**
     * Unlike releaseResources, both texture views are recycled at once.
     */
    private void releaseTextures() {
        synchronized (lock) {
            resetPlayer();
            if (textureView != null) {
                final TextureView current = textureView;
                textureView = null;
                AdViewUtils.recycle(current);
            }
            if (staleTextureView != null) {
                final TextureView stale = staleTextureView;
                staleTextureView = null;
                AdViewUtils.recycle(stale);
            }
        }
    }

    /**
     * Returns null when clicks are disabled; otherwise a click releases whatever Releasable
     * clickListenerRef holds at that moment.
     */
    private View.OnClickListener createClickListener() {
        if (!clickEnabled) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    final Releasable releasable = clickListenerRef.get();
                    if (releasable != null) {
                        releasable.release();
                    }
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        };
    }

    /**
     * While a seek is in flight, action is dropped, not queued. When ready with a seek pending,
     * action runs only after the player reaches playbackPosition. Otherwise it runs at once.
     */
    private void runWhenReady(final Runnable action) {
        if (isSeeking) {
            return;
        }

        if (isPlayerReady() && shouldPlay && player != null) {
            // Cleared before runAt so the seek is issued once; isSeeking then drops other actions
            // until it lands.
            shouldPlay = false;
            isSeeking = true;
            player.runAt(playbackPosition, new SafeTask() {
                @Override
                final void execute() {
                    isSeeking = false;
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    /**
     * The listener is built on each call, but a view is created only if none exists and playback
     * has not finished.
     */
    private void createTextureView(final Runnable runnable) {
        retryCount = 0;
        final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
            private final String tag = TextureView.SurfaceTextureListener.class.toString();

            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
                try {
                    synchronized (lock) {
                        // The Surface is built here, but the player is started on the main thread
                        // via the posted task.
                        surface = new Surface(surfaceTexture);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            startPlayer(runnable);
                        }
                    });
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture s, int width, int height) {}

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                try {
                    final TextureView tv;
                    synchronized (lock) {
                        // Destroying the surface resets the player, keeping shouldPlay so a new
                        // surface resumes at the saved position.
                        resetPlayer();
                        tv = textureView;
                        textureView = null;
                    }
                    mainHandler.post(new SafeTask() {
                        @Override final void execute() {AdViewUtils.recycle(tv);}
                    });
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture s) {}
        };
        synchronized (lock) {
            if (textureView == null && !isFinished) {
                textureView = new TextureView(context);
                textureView.setSurfaceTextureListener(surfaceListener);
                final View.OnClickListener listener = createClickListener();
                if (listener != null) {
                    textureView.setOnClickListener(listener);
                }
                attachView(textureView);
            }
        }
    }

    final void applyVolume() {
        if (player != null) {
            player.setSoundOn(isSoundOn);
        }
    }

    private void resetState() {
        synchronized (lock) {
            releaseResources();

            playerState = PlayerState.IDLE;
            displayState = DisplayState.IDLE;

            isPrepared = false;
            isFinished = false;
            isVideoVisible = false;
            isCompleted = false;
            shouldPlay = true;
            playbackPosition = 0;
        }
    }

    /**
     * Runs on the main thread from the surface callback, or directly from the error retry; it does
     * nothing once the surface is gone.
     */
    private void startPlayer(final Runnable runnable) {
        if (surface == null) {
            return;
        }
        final VideoPlayer.PlayListener playListener = new VideoPlayer.PlayListener() {
            @Override
            public final void onPrepared(final VideoPlayer mp) {
                try {
                    savedPosition = mp.getDuration();
                    runWhenReady(new Runnable() {
                        @Override
                        public final void run() {
                            // Setting PREPARE makes isPlayerReady true, after which
                            // startPlaybackInternal can play.
                            playerState = PlayerState.PREPARE;
                            displayState = DisplayState.PREPARE;

                            listener.addListener(VideoCreativeView.this);
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        };
        final VideoPlayer.ErrorFilter errorFilter = new VideoPlayer.ErrorFilter() {
            @Override
            public final boolean filter(VideoPlayer mp, final ParseException error) {
                try {
                    if (error instanceof MediaPlayerException && ((MediaPlayerException)error).what == -38 && ((MediaPlayerException)error).extra == 0) {
                        // Error -38 with extra 0: release the player and set it up again, up to three times
                        mp.release();
                        // The retry rebuilds on the same surface; when retryCount is already 3 the
                        // error falls through and is reported like any other.
                        if (retryCount < 3) {
                            retryCount++;
                            startPlayer(null);
                            return true;
                        }
                    }

                    synchronized (lock) {
                        playerState = PlayerState.ERROR;
                        displayState = DisplayState.ERROR;
                    }
                    onPlaybackError(error);
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
                return true;
            }
        };
        // isFinished blocks new texture views and automatic restarts; the last frame is captured
        // before releaseResources drops the player and surface.
        final VideoPlayer.CompleteListener completeListener = new VideoPlayer.CompleteListener() {
            @Override
            public final void onComplete() {
                try {
                    synchronized (lock) {
                        playerState = PlayerState.FINISHED;
                        displayState = DisplayState.FINISHED;
                        isFinished = true;

                        showLastFrame();

                        releaseResources();
                    }
                    VideoCreativeView.this.onComplete();
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        };
        final VideoPlayer.PlayerTag playerTag = new VideoPlayer.PlayerTag() {};
        final VideoPlayer.StateListener stateListener = new VideoPlayer.StateListener() {
            @Override
            public final void onStarted(VideoPlayer mp) {
                synchronized (lock) {
                    isVideoVisible = true;
                }
                // Reports the current position through onStalled, and the overlay is shown while
                // playback runs.
                eventTracker.onStalled(mp.getCurrentPosition());

                overlayView.setVisibility(VISIBLE);
            }

            @Override
            public final void onStopped() {
                synchronized (lock) {
                    isVideoVisible = false;
                    isCompleted = true;
                }

                overlayView.setVisibility(GONE);
            }
        };
        synchronized (lock) {
            try {
                // SoundToggleView is used only on API 16+ and only for the partial-cache player type.
                // Volume is applied before the listeners are set.
                player = Build.VERSION.SDK_INT >= 16 && adItem.ad.autoplayConfig == PlayerType.PARTIAL_CACHE_PLAYER
                    ? new SoundToggleView(adItem.ad.mediaConfig, contentLoader, loader)
                    : new MediaPlayerWrapper();
                applyVolume();
                player.setPlayListener(playListener);
                player.setCompleteListener(completeListener);
                player.setPlayerTag(playerTag);
                player.setErrorFilter(errorFilter);
                player.setStateListener(stateListener);

                player.setDisplay(mediaSource, surface);

                // INIT keeps isPlayerReady false until onPrepared; if setDisplay throws, both
                // states become ERROR and the player stays assigned.
                playerState = PlayerState.INIT;
            } catch (final ParseException e) {
                playerState = PlayerState.ERROR;
                displayState = DisplayState.ERROR;
            } catch (IllegalArgumentException e) {
                playerState = PlayerState.ERROR;
                displayState = DisplayState.ERROR;
            }
        }
    }

    private Bitmap captureFrame() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    /**
     * Only one still image exists at a time; it gets the same click handling as the texture view.
     */
    final void showLastFrame() {
        final Bitmap currentFrame = captureFrame();
        if (currentFrame != null && frameImage == null) {
            frameImage = new ImageView(context);
            frameImage.setImageBitmap(currentFrame);
            final View.OnClickListener listener = createClickListener();
            if (listener != null) {
                frameImage.setOnClickListener(listener);
            }
            attachView(frameImage);
        }
    }

    @Override
    public void checkViewability() {
        // Both reads go through getPlaybackPosition; the local copy is reported as movie time only
        // while playing.
        final int lastPlaybackPosition = getPlaybackPosition();
        if (lastPlaybackPosition > 0) {
            playbackPosition = lastPlaybackPosition;
        }
        final int playbackPosition = getPlaybackPosition();
        boolean isViewable, shouldStart, shouldStop, isPlaying;
        final Double threshold = adItem.ad.ratio;
        final double viewability;
        synchronized (lock) {
            viewability = getVisibleRatio();
            isPlaying = isPlayerPlaying();
            // Starts only when viewable and not already playing, finished, paused by the caller or
            // inside an onStarted/onStopped span; stops only when not viewable and playing.
            isViewable = ViewabilityMonitor.isViewable(viewability, threshold);
            shouldStart = isViewable &&
                !isPlaying && !isFinished && !isPaused && !isVideoVisible;
            shouldStop = !isViewable && isPlaying;
        }

        if (shouldStart) {
            startPlaybackInternal();
        } else if (shouldStop) {
            pausePlayback();
        }
        if (isViewable) {
            eventTracker.onUpdate();
        }
        if (isPlaying) {
            eventTracker.onMovieTimeUpdate(playbackPosition);
        }
        // Progress is reported on every call with the current time and ratio, viewable or not.
        eventTracker.onProgress(System.currentTimeMillis(), viewability);
    }

    public final void onPlaybackError(final ParseException error) {
        eventTracker.onPlayerError(getPlaybackPosition(), error);
    }

    @Override
    final void setEndListener(ResultCallback2 endListener) {
        completionListenerRef.set(endListener);
    }

    @Override
    final void startWithCallback(Runnable runnable) {
        createTextureView(runnable);
    }

    @Override
    final void setSoundOn(boolean soundOn) {
        synchronized (lock) {
            isSoundOn = soundOn;
            applyVolume();
        }
    }

    @Override
    final void release() {
        synchronized (lock) {
            releaseResources();
        }
    }

    /**
     * A repeated value is ignored; start or pause runs outside the lock.
     */
    @Override
    final void setPaused(boolean paused) {
        boolean shouldStart;
        synchronized (lock) {
            if (isPaused == paused) {
                return;
            }
            isPaused = paused;
            shouldStart = !paused;
        }
        if (shouldStart) {
            startPlaybackInternal();
        } else {
            pausePlayback();
        }
    }

    @Override
    final boolean isPlaying() {
        synchronized (lock) {
            return isPlayerPlaying();
        }
    }

    @Override
    final boolean isPaused() {
        synchronized (lock) {
            return isPaused;
        }
    }

    @Override
    final int getCachedPosition() {
        return savedPosition;
    }

    @Override
    final int getDuration() {
        return adItem.ad.priority;
    }

    @Override
    void onFrameReady() {}

    @Override
    final boolean isCompleted() {
        synchronized (lock) {
            return isFinished;
        }
    }

    @Override
    final VideoPlayer getPlayer() {
        synchronized (lock) {
            return player;
        }
    }

    final boolean isPrepared() {
        synchronized (lock) {
            return isPrepared;
        }
    }

    /**
     * The first start reports onVideoStart; any later start, such as after restart, passes this
     * view to the completion listener if one is set.
     */
    public final void onStart() {
        isPaused = false;
        if (isFirstStart) {
            eventTracker.onVideoStart();
            isFirstStart = false;
        } else {
            final ResultCallback2 listener = completionListenerRef.get();
            if (listener != null) {
                listener.deliver(this);
            }
        }
    }

    public void onPause() {
        eventTracker.onPause(getPlaybackPosition());
    }

    public void onResume() {
        eventTracker.onResume(getPlaybackPosition());
    }

    public void onComplete() {
        eventTracker.onViewThrough(getPlaybackPosition());
    }

    public final void onEnd() {
        eventTracker.onRecovered(getPlaybackPosition());
    }

    /**
     * Integer states compared directly; DisplayState has no INIT since the view only mirrors the
     * player from PREPARE on.
     */
    private static final class PlayerState {
        static final int ERROR = -1;
        static final int IDLE = 0;
        static final int INIT = 1;
        static final int PREPARE = 2;
        static final int PLAYING = 3;
        static final int PAUSED = 4;
        static final int FINISHED = 5;
    }

    private static final class DisplayState {
        static final int ERROR = -1;
        static final int IDLE = 0;
        static final int PREPARE = 2;
        static final int PLAYING = 3;
        static final int PAUSED = 4;
        static final int FINISHED = 5;
    }
}
