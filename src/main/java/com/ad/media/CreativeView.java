/*
 * Hosts an ad creative inside an inner FrameLayout container, scaling and shifting the container's
 * children so a chosen crop of the movie fills the view. Subclasses add content through
 * attachView, which gives every child one shared LayoutParams object. onMeasure rewrites that
 * object when the measure specs change or setMediaInfo has marked a new crop, then reapplies it to
 * each child. The lock guards this state across threads, and create picks the concrete subclass
 * from the ad's source type.
 */
package com.ad.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.media.playback.markup.LayoutConfig;
import com.ads.media.playback.markup.template.MovieSource;

abstract class CreativeView extends FrameLayout {
    private static final String CREATIVE_TAG = CreativeView.class.toString();

    private final Context appContext;
    /**
     * Taken by attachView and setMediaInfo, and shared with subclasses for their own playback
     * state.
     */
    protected final Object lock = new Object();
    protected final Handler mainHandler;
    protected final long animationDuration;

    private final LayoutConfig videoSize;
    private final FrameLayout container;
    /**
     * One LayoutParams instance shared by every child of container, so rewriting it in onMeasure
     * moves all children together.
     */
    private final FrameLayout.LayoutParams layoutParams;
    protected final CallbackNotifier listener;
    private MovieSource mediaInfo = null;

    private boolean needsLayout = false;
    private int lastWidthSpec,lastHeightSpec;

    /**
     * Example: movie 1000x500, crop x=100 y=50 500x250, measured 300x150 gives width
     * 1000*300/500=600, height 500*150/250=300, topMargin -(50*300/500)=-30 and leftMargin
     * -(100*600/1000)=-60, so the crop's corner lands at the origin and the crop fills the view.
     */
    @Override protected void onMeasure(int wSpec, int hSpec) {
        try {
            if (lastWidthSpec != wSpec || lastHeightSpec != hSpec || needsLayout) {
                lastWidthSpec = wSpec;
                lastHeightSpec = hSpec;
                needsLayout = false;
                final int w = MeasureSpec.getSize(wSpec);
                final int h = MeasureSpec.getSize(hSpec);
                if (mediaInfo == null) {
                    layoutParams.width = w;
                    layoutParams.height = h;
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                } else {
                    layoutParams.width = videoSize.width * w / mediaInfo.width;
                    layoutParams.height = videoSize.height * h / mediaInfo.height;
                    layoutParams.topMargin = -(mediaInfo.y * layoutParams.height / videoSize.height);
                    layoutParams.leftMargin = -(mediaInfo.x * layoutParams.width / videoSize.width);
                }
                for (int i=0; i<container.getChildCount(); i++) {
                    container.getChildAt(i).setLayoutParams(layoutParams);
                }
            }
        } catch (final Throwable t) {
            // A failure while computing the params is only logged; super.onMeasure still runs
            // below.
            Logger.logError(t);
        }
        super.onMeasure(wSpec, hSpec);
    }

    /**
     * Without frameMargins the container fills this view and child params start at 0x0 until the
     * first measure; otherwise the container takes the frame size and children take the content
     * size, shifted up and left by the offsets.
     */
    CreativeView(Context context, LayoutConfig movieSize, CreativeSize frameMargins,
                 CallbackNotifier listener)
    {
        super(context);
        appContext = context;
        videoSize = movieSize;
        animationDuration = 200L;
        container = new FrameLayout(context);
        mainHandler = new Handler(Looper.getMainLooper());
        this.listener = listener;
        if (frameMargins == null) {
            addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            layoutParams = new FrameLayout.LayoutParams(0, 0);
        } else {
            addView(container, new FrameLayout.LayoutParams(frameMargins.frameWidth, frameMargins.frameHeight));
            layoutParams = new FrameLayout.LayoutParams(frameMargins.contentWidth, frameMargins.contentHeight);
            layoutParams.leftMargin = -frameMargins.leftOffset;
            layoutParams.topMargin = -frameMargins.topOffset;
            layoutParams.rightMargin = frameMargins.contentWidth - frameMargins.leftOffset;
            layoutParams.bottomMargin = frameMargins.contentHeight - frameMargins.topOffset;
        }
    }

    /**
     * MOVIE builds a video view with no frame margins and clicks disabled; any type other than
     * MOVIE or IMAGE throws.
     */
    static CreativeView create(Context context, Storage storage,
            ErrorReporter errorReporter, FrequencyCapStore capStore, ActiveAd activeAd,
            ResultCallback3 eventTracker, CallbackNotifier listener)
    {
        final CreativeType type = activeAd.ad.adSource;
        switch (type) {
            case MOVIE: return new VideoCreativeView(context, storage, errorReporter, capStore,
                activeAd, eventTracker, null, false, listener);
            case IMAGE: return new CachedImageView(context, activeAd, capStore, eventTracker,
                listener);
            default: throw new RuntimeException("Unknown CreativeType: " + type.code);
        }
    }

    abstract void checkViewability();
    abstract void seekTo(int position);

    protected final void attachView(View view) {
        synchronized (lock) {
            container.addView(view, layoutParams);
        }
    }

    /**
     * Returns 0 when off screen, else visible area over the container's full area, e.g. 30000 of
     * 45000 pixels gives about 0.67.
     */
    protected final double getVisibleRatio() {
        if (!AdViewUtils.isOnScreen(appContext, this)) {
            return 0.0;
        } else {
            double visible = AdViewUtils.visibleArea(container);
            double viewArea = container.getWidth() * container.getHeight();
            return visible / viewArea;
        }
    }

    /**
     * A change only sets needsLayout and does not request a layout, so the new crop applies on the
     * next measure pass.
     */
    final void setMediaInfo(MovieSource info) {
        synchronized (lock) {
            if (info == null && mediaInfo == null || info != null && info.equals(mediaInfo)) {
                return;
            }
            needsLayout = true;
            mediaInfo = info;
        }
    }

    abstract void setEndListener(ResultCallback2 endListener);
    abstract void startWithCallback(Runnable runnable);
    abstract void setSoundOn(boolean soundOn);
    abstract void release();
    abstract void setPaused(boolean paused);
    abstract boolean isPlaying();
    abstract int getPlaybackPosition();
    abstract boolean isSoundOn();
    abstract boolean isPaused();
    abstract void restart();
    abstract int getCachedPosition();
    abstract int getDuration();
    abstract void onFrameReady();
    abstract boolean isCompleted();
    abstract VideoPlayer getPlayer();

    static final class CreativeSize {
        final int contentWidth,contentHeight,leftOffset,topOffset,frameWidth,frameHeight;

        CreativeSize(int contentWidth, int contentHeight, int leftOffset, int topOffset, int
            frameWidth, int frameHeight)
        {
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.leftOffset = leftOffset;
            this.topOffset = topOffset;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }
    }
}
