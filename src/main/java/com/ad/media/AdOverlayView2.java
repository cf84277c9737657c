/*
 * Renders an ad template as absolutely positioned child views inside a frame layout, scaling each
 * element's template coordinates to the current view size. initialize wires the creative, the
 * active ad, the callbacks and a touch listener; setAdTemplate installs a template and drops
 * cached views; onRender adds the creative view as the movie child. layoutElements runs on
 * measure-spec changes and on progress updates through onUpdate, and each pass detaches every
 * cached view and re-adds only those whose visibility rules hold at the given position. Touches
 * are mapped back to template clickable areas: the topmost visible area receives the click, and a
 * miss closes through interactionListener.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.ImageRef;
import com.ads.media.playback.markup.html.HtmlContent;
import com.ads.media.playback.markup.template.AdTemplate;
import com.ads.media.playback.markup.template.ClickableArea;
import com.ads.media.playback.markup.template.ElementType;
import com.ads.media.playback.markup.template.ImageSequence;
import com.ads.media.playback.markup.template.MovieSource;
import com.ads.media.playback.markup.template.TemplateElement;
import com.ads.media.playback.markup.template.TextElement;
import com.ads.media.playback.markup.template.TimingRule;
import com.ads.media.playback.markup.template.VisibilityRule;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdOverlayView2 extends FrameLayout implements SizeListener, RenderCallback {
    private static final String TAG = "com.a.a.cc";

    /**
     * Creative view playing the movie; visibility rules read its completion, sound and play state,
     * and while it is null no element counts as visible.
     */
    CreativeView controller;
    AdTemplate adTemplate;
    /**
     * Optional; closed when a tap lands outside every visible clickable area.
     */
    Closeable2 interactionListener;
    /**
     * Built views per template element, reused across layout passes; movie elements are never
     * stored here because their view is the creative itself.
     */
    private final HashMap<TemplateElement, View> childViews = new HashMap<>();
    private final FrequencyCapStore imageCache;
    /**
     * Own handler instance, so removeCallbacksAndMessages(null) cancels only tasks this view
     * posted, such as image-sequence frames.
     */
    private final Handler mainHandler;
    /**
     * Last measure specs that were laid out; onMeasure compares against them, and detaching resets
     * them to 0.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;
    private final Context context;
    private WebViewAd.WebViewListener htmlClickCallback;
    private SwipeDismissTouchListener.DismissCallback touchCallback;
    private ActiveAd activeAd;

    AdOverlayView2(final Context context) {
        this(context, AdManager.getInstance().monitor);
    }

    AdOverlayView2(final Context context, final ConnectivityMonitor requestMonitor) {
        super(context);
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.imageCache = requestMonitor.requestFactory;
    }

    /**
     * Requires initialize to have supplied the HTML callback; otherwise building an HTML element
     * throws.
     */
    private WebView createHtmlView(final HtmlContent htmlContent) {
        if (htmlClickCallback == null) {
            throw new RuntimeException("mHtmlClickCallback must not be null");
        }
        final WebView result = new WebView(context);
        WebViewAd.setupWebView(result, imageCache, htmlContent, null, htmlClickCallback);
        result.setVisibility(VISIBLE);
        return result;
    }

    /**
     * An empty sequence gives no view, so the element stays uncached.
     */
    private FrameLayout createImageSequenceView(final ImageSequence sequence) {
        if (sequence.images.size() == 0) {
            return null;
        }
        final FrameLayout result = new FrameLayout(context);
        new SafeTask() {
            private final ImageView[] renderedViews = new ImageView[sequence.images.size()];
            private int frameIndex = 0;

            @Override
            final void execute() {
                ImageView currentView = renderedViews[frameIndex];
                // Each frame is decoded once and kept in renderedViews; a frame whose file is
                // missing, incomplete or fails to decode ends the animation, because the task
                // returns without reposting.
                if (currentView == null && sequence.images.size() > frameIndex) {
                    final ImageRef imageRef = sequence.images.get(frameIndex);
                    final PartialFile frameFile = imageCache.getCap(imageRef);
                    if (frameFile != null && frameFile.isComplete()) {
                        final Result<Bitmap> imageResult = BitmapLoader.load(frameFile);
                        if (imageResult.isSuccess) {
                            // no existing image view, create one
                            currentView = new ImageView(context);
                            currentView.setImageBitmap(imageResult.value);
                            renderedViews[frameIndex] = currentView;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // remove any old view
                for (int i = 0; i < result.getChildCount(); i++) {
                    AdViewUtils.detach(result.getChildAt(i));
                }
                result.addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Example with 3 frames: indices 0, 1 and 2 are shown; at 3 a looping sequence
                // wraps to 0 and continues, while a non-looping one stops posting and its last
                // frame stays visible.
                frameIndex++;
                if (frameIndex >= sequence.images.size() && sequence.loop) {
                    frameIndex = 0;
                }
                if (frameIndex < sequence.images.size()) {
                    // keep on looping
                    mainHandler.postDelayed(this, sequence.frameDurationMs);
                }
            }
        }.run();
        // The task was started with run() rather than posted, so an empty container here means the
        // first frame was not ready; the caller gets null and a later layout pass tries again.
        return result.getChildCount() > 0 ? result : null;
    }


    private ImageView createImageView(final ImageRef imageRef) {
        final ImageView result = AdViewUtils.createImageView(context, imageCache, imageRef);
        if (result == null) {
            return null;
        }
        // FIT_XY stretches the bitmap to the element's scaled bounds, ignoring aspect ratio.
        result.setScaleType(ImageView.ScaleType.FIT_XY);
        return result;
    }

    private TextView createTextView(final TextElement textElement) {
        // apply newlines
        final String displayText = textElement.text.replace("<br>", "\n");
        // get gravity
        final int gravity;
        // An unknown gravity throws here, whereas the padding branch in layoutElements falls back
        // to center.
        switch (textElement.gravity) {
        case START:
            gravity = Gravity.START;
            break;
        case CENTER:
            gravity = Gravity.CENTER;
            break;
        case END:
            gravity = Gravity.END;
            break;
        default:
            throw new RuntimeException("Unsupported gravity " + textElement.gravity);
        }
        // The last argument is true only when the element has no padding; padding itself is
        // applied later during layout.
        return AdViewUtils.createTextView(context, displayText, textElement.fontSize, textElement.color,
                                          gravity, textElement.bold, textElement.padding == null);
    }

    /**
     * All three checks must pass: timing, sound state and play state. A missing controller or an
     * unrecognized mode hides the element, and a null timing rule skips the timing check.
     */
    private boolean isElementVisible(final int adPositionMs, final VisibilityRule visibilityRule) {
        if (controller == null) {
            return false;
        }

        if (visibilityRule.timing != null) {
            final TimingRule timingRule = visibilityRule.timing;
            switch (visibilityRule.timing.mode) {
            case ALL_TIME:
                break;
            case AFTER_VIEW_THROUGH:
                if (!controller.isCompleted()) {
                    return false;
                }
                break;
            case BEFORE_VIEW_THROUGH:
                if (controller.isCompleted()) {
                    return false;
                }
                break;
            case START_END:
                // startMs is inclusive and endMs exclusive: with 1000 and 5000 the element shows
                // from 1000 through 4999 ms; a null endMs keeps it visible to the end, a null
                // startMs hides it.
                if (timingRule.startMs == null) {
                    return false;
                }
                if (adPositionMs < timingRule.startMs) {
                    return false;
                }
                if (timingRule.endMs != null && timingRule.endMs <= adPositionMs) {
                    return false;
                }
                break;
            case START_MS_TO_BEFORE_VIEW_THROUGH:
                // Visible from startMs until the creative reports completion.
                if (timingRule.startMs == null) {
                    return false;
                }
                if (adPositionMs < timingRule.startMs) {
                    return false;
                }
                if (controller.isCompleted()) {
                    return false;
                }
                break;
            default:
                return false;
            }
        }

        // Sound state: ONLY_WHEN_ENABLED requires sound on, ONLY_WHEN_DISABLED requires sound off.
        switch (visibilityRule.enabledState) {
        case ALWAYS:
            break;
        case ONLY_WHEN_ENABLED:
            if (!controller.isSoundOn()) {
                return false;
            }
            break;
        case ONLY_WHEN_DISABLED:
            if (controller.isSoundOn()) {
                return false;
            }
            break;
        default:
            return false;
        }

        switch (visibilityRule.playState) {
        case ALWAYS:
            break;
        case ONLY_WHEN_PLAYING:
            if (!controller.isPlaying()) {
                return false;
            }
            break;
        case ONLY_WHEN_PAUSED:
            if (controller.isPlaying()) {
                return false;
            }
            break;
        default:
            return false;
        }

        return true;
    }

    /**
     * Receives the tapped clickable area and the playback position at the time of the tap.
     */
    interface OnAdClickListener {
        void onClick(ClickableArea clickableArea, int playbackPositionMs);
    }

    /**
     * Returns the source of the first movie element that has movie content, or null if there is
     * none.
     */
    private static MovieSource findMovieSource(final AdTemplate adTemplate) {
        for (final TemplateElement templateElement : adTemplate.elements) {
            if (templateElement.content.type == ElementType.MOVIE && templateElement.content.movie != null) {
                return templateElement.content.movie.source;
            }
        }
        return null;
    }

    /**
     * Clickable areas are in template units, scaled by view size over template size. Example: a
     * template 320 wide shown in a 640 px view gives factor 2, so an area with left 10 and width
     * 50 accepts x from 20 through 120. Edges are inclusive; among overlapping visible areas the
     * highest zIndex wins, and on a tie the earlier listed area stays.
     */
    final ClickableArea findTouchedElement(final int adPositionMs, final List<ClickableArea> clickableElements,
            final float x, final float y) {
        if (adTemplate == null || controller == null) {
            return null;
        }
        final double mediaWidthFactor = (double) getWidth() / (double) adTemplate.width;
        final double mediaHeightFactor = (double) getHeight() / (double) adTemplate.height;
        ClickableArea result = null;
        for (final ClickableArea clickableElement : clickableElements) {
            if (clickableElement.visibility != null) {
                if (!isElementVisible(adPositionMs, clickableElement.visibility)) {
                    continue;
                }
            }

            if (clickableElement.left * mediaWidthFactor <= x &&
                    x <= (clickableElement.left + clickableElement.width) * mediaWidthFactor &&
                    clickableElement.top * mediaHeightFactor <= y &&
                    y <= (clickableElement.top + clickableElement.height) * mediaHeightFactor) {
                // select the clickable element that is topmost
                if (result == null || (result.zIndex < clickableElement.zIndex)) {
                    result = clickableElement;
                }
            }
        }
        return result;
    }

    @Override
    public final void onUpdate(int positionMs, int durationMs) {
        // Children that are themselves SizeListeners get the progress first; the whole layout is
        // then redone at the new position so time-based visibility takes effect.
        for (final Map.Entry<TemplateElement, View> entry : childViews.entrySet()) {
            if (entry.getValue() instanceof SizeListener) {
                ((SizeListener) entry.getValue()).onUpdate(positionMs, durationMs);
            }
        }
        layoutElements(positionMs, getWidth(), getHeight());
    }

    final void layoutElements(final int adPositionMs, final int containerWidth, final int containerHeight) {
        // A missing template or zero-sized container skips the pass, so nothing is added until the
        // view has real dimensions.
        if (adTemplate == null) {
            return;
        }
        if (containerWidth == 0 || containerHeight == 0) {
            return;
        }
        // Every cached view is detached first and only visible elements are re-added below, which
        // is how hidden elements disappear.
        for (View v : childViews.values()) {
            AdViewUtils.detach(v);
        }
        // Sorting in place reorders the template's own list; ascending zIndex means higher
        // elements are added later and so drawn on top.
        Collections.sort(adTemplate.elements, new Comparator<TemplateElement>() {
            @Override
            public int compare(final TemplateElement templateElement, final TemplateElement templateElement2) {
                return templateElement.zIndex - templateElement2.zIndex;
            }
        });
        for (final TemplateElement e : adTemplate.elements) {
            if (e.visibility != null) {
                if (!isElementVisible(adPositionMs, e.visibility)) {
                    continue;
                }
            }
            View view = childViews.get(e);
            // Views are built lazily on first visibility; a creation that yields null leaves the
            // element uncached so a later pass retries.
            if (view == null) {
                // no view added yet
                switch (e.content.type) {
                case IMAGE:
                    if (e.content.image != null) {
                        view = createImageView(e.content.image);
                    }
                    break;
                case MOVIE:
                    // The movie slot uses the creative only after onRender has made it a child of
                    // this view; bringToFront moves it to the end of the child list, so elements
                    // added after it draw over it.
                    if (controller != null && controller.getParent() == this) {
                        controller.bringToFront();
                        view = controller;
                    }
                    break;
                case TEXT:
                    if (e.content.text != null) {
                        view = createTextView(e.content.text);
                    }
                    break;
                case HTML:
                    if (e.content.html != null) {
                        view = createHtmlView(e.content.html);
                    }
                    break;
                case ANIMATED_IMAGE:
                    if (e.content.animatedImage != null) {
                        view = createImageSequenceView(e.content.animatedImage);
                    }
                    break;
                case COUNT_CIRCLE:
                    if (e.content.countCircle != null) {
                        // Relies on activeAd having been set by initialize().
                        view = new CountdownView(context, e.content.countCircle, activeAd.ad.priority);
                    }
                    break;
                case PROGRESS_BAR:
                    if (e.content.progressBar != null) {
                        // Left uncached while no image file is ready, so a later pass tries again.
                        DualImageView bar = new DualImageView(context, imageCache, e.content.progressBar);
                        view = bar.getChildCount() > 0 ? bar : null;
                    }
                    break;
                }
                if (view != null && e.content.type != ElementType.MOVIE) {
                    childViews.put(e, view);
                }
            }
            if (view != null) {
                // Template units scale to pixels with integer division: width 160 in a 320-wide
                // template inside a 1080 px container gives 540 px.
                int width = e.width * containerWidth / adTemplate.width;
                if (e.content.type == ElementType.TEXT) {
                    final TextView textView = (TextView) view;
                    // enlarge text if necessary
                    final TextElement textElement = e.content.text;
                    if (textElement == null) {
                        continue;
                    }
                    // Padding scales like width and switches the view to wrap its content,
                    // centered vertically with the element's horizontal gravity; an unknown
                    // gravity falls back to center.
                    final Float padding = textElement.padding != null ? 1f * textElement.padding * containerWidth
                            / adTemplate.width : null;
                    if (padding != null) {
                        width = LayoutParams.WRAP_CONTENT;
                        textView.setPadding(padding.intValue(), 0, padding.intValue(), 0);
                        final int textGravity;
                        switch (textElement.gravity) {
                        case START:
                            textGravity = Gravity.START;
                            break;
                        case END:
                            textGravity = Gravity.END;
                            break;
                        default:
                        case CENTER:
                            textGravity = Gravity.CENTER;
                            break;
                        }
                        textView.setGravity(Gravity.CENTER_VERTICAL | textGravity);
                    }
                    // Text size scales with container width and is set in pixels: 16 in a 320-wide
                    // template at 1080 px becomes 54 px.
                    final Float textSize = textElement.textSize != null ? 1f * textElement.textSize * containerWidth
                            / adTemplate.width : null;
                    if (textSize != null) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
                // Height and top scale by container height over template height, left by container
                // width over template width.
                final LayoutParams params = new LayoutParams(width, e.height * containerHeight / adTemplate.height);
                params.leftMargin = e.left * containerWidth / adTemplate.width;
                params.topMargin = e.top * containerHeight / adTemplate.height;
                if (e.content.type == ElementType.MOVIE) {
                    // CreativeView was already added as child
                    view.setLayoutParams(params);
                } else {
                    addView(view, params);
                }
            }
        }
    }

    /**
     * Replacing the template points the creative at the new movie source, cancels this view's
     * posted frame tasks and discards every cached view. The measure specs are not reset, so the
     * new elements appear on the next progress update or spec change.
     */
    final void setAdTemplate(final AdTemplate adTemplate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isInLayout();
        }
        this.adTemplate = adTemplate;
        if (controller != null) {
            final MovieSource movieSource = findMovieSource(adTemplate);
            controller.setMediaInfo(movieSource);
        }
        mainHandler.removeCallbacksAndMessages(null);
        for (final Map.Entry<TemplateElement, View> entry : childViews.entrySet()) {
            AdViewUtils.detach(entry.getValue());
        }
        childViews.clear();
    }

    /**
     * Stops pending frame tasks and drops the cached element views. The measure specs are reset so
     * the next measure after a reattach builds them again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacksAndMessages(null);
        for (final View v : childViews.values()) {
            AdViewUtils.detach(v);
        }
        childViews.clear();
        lastWidthSpec = 0;
        lastHeightSpec = 0;
    }

    /**
     * Adding the creative as a child is what lets layoutElements place it in the movie slot; with
     * a template already set, layout runs immediately at the creative's position.
     */
    @Override
    public final void onRender(final CreativeView creativeView) {
        addView(creativeView);
        if (adTemplate != null) {
            creativeView.setMediaInfo(findMovieSource(adTemplate));
            layoutElements(creativeView.getPlaybackPosition(), getWidth(), getHeight());
        }
    }

    /**
     * Must run before HTML or countdown elements are built, since those read the HTML callback and
     * the active ad stored here.
     */
    final void initialize(final CreativeView creativeView, final ActiveAd activeAd,
            final WebViewAd.WebViewListener htmlClickCallback, final OnAdClickListener clickListener,
            final SwipeDismissTouchListener.DismissCallback touchCallback) {
        getParent();
        this.controller = creativeView;
        this.activeAd = activeAd;
        this.htmlClickCallback = htmlClickCallback;
        this.touchCallback = touchCallback;
        setClickable(true);
        final SwipeDismissTouchListener.PositionListener clickListenerWrapper = new SwipeDismissTouchListener.PositionListener() {
            @Override
            public void onPosition(float x, float y) {
                // A tap is resolved against the template's clickable areas at the current
                // position; a miss closes through interactionListener when one is set, a hit goes
                // to the click listener.
                if (adTemplate == null) {
                    return;
                }
                if (controller == null) {
                    return;
                }
                final int position = controller.getPlaybackPosition();
                final ClickableArea clickedElement = findTouchedElement(position, adTemplate.clickableAreas, x, y);
                if (clickedElement == null) {
                    if (interactionListener != null) {
                        interactionListener.close();
                    }
                    return;
                }
                clickListener.onClick(clickedElement, position);
            }
        };
        setOnTouchListener(new SwipeDismissTouchListener(this, clickListenerWrapper, touchCallback));
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            if (adTemplate == null) {
                return false;
            }
            if (controller == null) {
                return false;
            }
            final int position = controller.getPlaybackPosition();
            final ClickableArea touchedElement = findTouchedElement(position, adTemplate.clickableAreas, motionEvent.getX(),
                                                                    motionEvent.getY());
            return touchedElement != null || touchCallback != null;
        } catch (Throwable t) {
            Logger.logError(t);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs even if layout threw, so measurement still completes.
        try {
            if (lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec) {
                // only re-layout when the measure specs change
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;

                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                layoutElements(controller != null ? controller.getPlaybackPosition() : 0, width, height);
            }
        } catch (Throwable t) {
            Logger.logError(t);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
