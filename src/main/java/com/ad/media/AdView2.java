/*
 * Builds the full-screen ad container. It holds an AdOverlayView2 that renders the current
 * AdTemplate, an optional poster image behind it, and overlay controls whose visibility rule is
 * tracked per view. After construction the caller runs initViews, which wires the overlay and
 * dispatcher, picks a poster for the current aspect, adds the overlay and builds the controls.
 * onMeasure later switches between the portrait and landscape templates when the measure specs
 * change, resizes the overlay to the template's aspect ratio and rebuilds the controls. Control
 * clicks go to the AdInterstitialController, and updateProgress keeps the seek bar, time text and
 * icons in step with playback.
 */
package com.ad.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.AdMarkup.InteractionConfig;
import com.ads.media.playback.markup.ImageRef;
import com.ads.media.playback.markup.template.AdTemplate;
import com.ads.media.playback.markup.template.AreaAction;
import com.ads.media.playback.markup.template.ClickableArea;
import com.ads.media.playback.markup.template.ElementSource;
import com.ads.media.playback.markup.template.ElementSpec;
import com.ads.media.playback.markup.template.ElementType;
import com.ads.media.playback.markup.template.TemplateElement;
import com.ad.media.playback.util.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
class AdView2 extends FrameLayout implements Closeable2, SizeListener {

    private static final String TAG = AdView2.class.toString();

    /**
     * Passed to the overlay in initViews only when adConfig.enabled is true; otherwise the overlay
     * receives null.
     */
    private final SwipeDismissTouchListener.DismissCallback dismissCallback;
    private final Activity activity;
    private final FrequencyCapStore imageLoader;
    private final CallbackDispatcher callbackDispatcher;
    private final NetworkChecker screenInfo;
    private final CreativeView creativeView;
    private final ActiveAd activeAd;
    private final AdInterstitialController playerController;
    private final AdOverlayView2 videoView;
    private final ImageView posterImage;
    private final FrameLayout.LayoutParams containerParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private final AdConfig adConfig;
    /**
     * Every control added through addTrackedView, mapped to its display rule; AdLayouts uses this
     * map to recycle controls before a rebuild and to show or fade the tap-shown ones.
     */
    private final Map<View, InteractionConfig.ElementDisplayType> viewConfigs = new HashMap<>();

    /**
     * Measure specs from the last handled onMeasure. They start at zero, so the first measurement
     * with any non-zero spec runs the template and layout logic.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;

    /**
     * The two alternatives shown inside toggleContainer: firstControl while sound is on,
     * secondControl while it is off (see updatePauseToggle).
     */
    private View firstControl;
    private View secondControl;
    /**
     * Poster bitmaps are loaded lazily and cached across initViews calls; when both orientations
     * use the same ImageRef, an already loaded bitmap is reused instead of loaded again.
     */
    private Bitmap portraitBitmap;
    private Bitmap landscapeBitmap;
    private WebViewAd.WebViewListener viewListener;
    private AdOverlayView2.OnAdClickListener adViewListener;

    /**
     * Both stay null unless the config has a seek bar or a play layout; updateProgress and
     * updatePauseToggle check for null before touching them.
     */
    private PlayerControls controlButtonBar = null;
    private FrameLayout toggleContainer = null;

    AdView2(final Activity activity,
            final FrequencyCapStore imageLoader,
            final CreativeView creativeView,
            final ActiveAd activeAd,
            final AdInterstitialController playerController,
            final AdConfig adConfig,
            final NetworkChecker screenInfo,
            final CallbackDispatcher callbackDispatcher,
            final WebViewAd.WebViewListener viewListener,
            final AdOverlayView2.OnAdClickListener adViewListener,
            final SwipeDismissTouchListener.DismissCallback dismissCallback) {
        super(activity);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.creativeView = creativeView;
        this.activeAd = activeAd;
        this.playerController = playerController;
        this.adConfig = adConfig;
        this.screenInfo = screenInfo;
        this.callbackDispatcher = callbackDispatcher;
        this.viewListener = viewListener;
        this.adViewListener = adViewListener;
        this.videoView = new AdOverlayView2(activity);
        this.posterImage = new ImageView(activity);
        this.dismissCallback = dismissCallback;
    }

    /**
     * Maps the configured orientation policy to an ActivityInfo screen-orientation constant.
     * FIX_TO_CURRENT_ORIENTATION locks to the display's present rotation, e.g. ROTATION_90 gives
     * SCREEN_ORIENTATION_LANDSCAPE. FIX_TO_PORTRAIT and FIX_TO_LANDSCAPE choose the reverse
     * variant only when the device is already at 180 or 270, so the screen is not flipped. Any
     * other policy returns UNSPECIFIED.
     */
    final int getOrientation() {
        final int desiredOrientation;
        final int currentRotation = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        switch (this.adConfig.orientation) {
            case FIX_TO_CURRENT_ORIENTATION:
                switch (currentRotation) {
                    case Surface.ROTATION_0:
                        desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        //noinspection InlinedApi
                        desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        //noinspection InlinedApi
                        desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    // Rotation values outside the four constants fall back to portrait.
                    default:
                        desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
                break;
            case FIX_TO_PORTRAIT:
                if (currentRotation != Surface.ROTATION_180) {
                    desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    //noinspection InlinedApi
                    desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case FIX_TO_LANDSCAPE:
                if (currentRotation != Surface.ROTATION_270) {
                    desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    //noinspection InlinedApi
                    desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            default:
                desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return desiredOrientation;
    }

    /**
     * Must run after construction and before the view is shown. It makes this view the overlay's
     * interaction listener and the overlay the dispatcher's listener, then adds children in the
     * order poster, overlay, controls, so each later child draws above the earlier ones.
     */
    final void initViews() {
        videoView.interactionListener = this;
        videoView.initialize(
                creativeView,
                activeAd,
                viewListener,
                adViewListener,
                adConfig.enabled ? dismissCallback : null
        );
        callbackDispatcher.setListener(videoView);
        if (adConfig.portraitPoster != null) {
            final FrameLayout.LayoutParams posterParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);
            addView(posterImage, posterParams);
            Bitmap posterBitmap;
            // Aspect is judged from the current view size; before the first layout both sides are
            // 0, so 0 > 0 is false and the portrait poster is chosen.
            if (getWidth() > getHeight()) {
                if (landscapeBitmap == null) {
                    // The portrait bitmap is reused only when both posters are the same ImageRef
                    // instance (reference comparison); otherwise the landscape image is loaded
                    // through the image loader.
                    landscapeBitmap = (portraitBitmap != null &&
                            (adConfig.portraitPoster == adConfig.landscapePoster)) ?
                            portraitBitmap : AdViewUtils.loadBitmap(imageLoader, adConfig.landscapePoster);
                }
                posterBitmap = landscapeBitmap;
            } else {
                if (portraitBitmap == null) {
                    portraitBitmap = (landscapeBitmap != null &&
                            (adConfig.portraitPoster == adConfig.landscapePoster)) ?
                            landscapeBitmap : AdViewUtils.loadBitmap(imageLoader, adConfig.portraitPoster);
                }
                posterBitmap = portraitBitmap;
            }
            posterImage.setImageBitmap(posterBitmap);
            posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The overlay starts at 0x0 and gets real dimensions in onMeasure, once the template and
        // container size are known.
        final FrameLayout.LayoutParams videoParams =
                new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        addView(videoView, videoParams);
        setupControls();

    }

    /**
     * Reacts only to changed specs, so repeated passes with identical specs skip the template
     * switch and control rebuild. Errors are logged and swallowed so super.onMeasure still runs,
     * which Android requires to record the measured size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        try {
            if (lastWidthSpec != widthMeasureSpec ||
                    lastHeightSpec != heightMeasureSpec) {
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                final AdTemplate currentDisplayConfig = videoView.adTemplate;
                // The landscape template is used only when the container is strictly wider than
                // tall; a square container uses portrait.
                final AdTemplate newDisplayConfig = (width > height) ? adConfig.landscapeTemplate : adConfig.portraitTemplate;
                if (currentDisplayConfig != newDisplayConfig) {
                    videoView.setAdTemplate(newDisplayConfig);
                }

                final AdOverlayView2 overlayView = videoView;
                final AdTemplate displayConfig = videoView.adTemplate;

                final FrameLayout.LayoutParams overlayLayoutParams;

                // Without a template the overlay collapses to 0x0.
                if (displayConfig == null) {
                    overlayLayoutParams = new FrameLayout.LayoutParams(0, 0);
                } else {
                    // Cross-multiplying compares aspect ratios without floating point: a template
                    // relatively wider than the container is fitted to the width. Example:
                    // template 16x9 in a 1080x1920 container, 9*1080=9720 < 16*1920=30720, so the
                    // width stays 1080 and the height is 9*1080/16=607 after integer division.
                    if (displayConfig.height * width < displayConfig.width * height) {
                        // keep width and adjust height.
                        overlayLayoutParams = new FrameLayout.LayoutParams(
                                width,
                                displayConfig.height * width / displayConfig.width,
                                Gravity.CENTER);
                    } else {
                        // keep height and adjust width.
                        overlayLayoutParams = new FrameLayout.LayoutParams(
                                displayConfig.width * height / displayConfig.height,
                                height,
                                Gravity.CENTER);
                    }
                }
                overlayView.setLayoutParams(overlayLayoutParams);
                // Controls are rebuilt because addPositionedView computes their layout params from
                // the screen orientation and width at the time they are created.
                setupControls();
            }
        } catch (final Throwable t) {
            Logger.logError(t);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes the playback position in milliseconds. The seek bar is left alone while the user
     * drags, so playback updates do not move the thumb under the finger; otherwise 15000 ms of a
     * 60000 ms video with max 100 sets progress 25. Button icons are fetched again on every call,
     * so play/pause/replay and sound icons follow the controller state.
     */
    @SuppressLint("SetTextI18n")
    final void updateProgress(int millis) {
        if (controlButtonBar != null) {
            if (!controlButtonBar.userSeeking) {
                controlButtonBar.seekBar.setProgress((millis * controlButtonBar.seekBar.getMax()) / controlButtonBar.duration);
            }
            controlButtonBar.currentTimeView.setText(PlayerControls.formatTime(millis));
            for (final Tuple<Object, ImageView> buttonView : controlButtonBar.buttonViews) {
                Bitmap imageBitmap = controlButtonBar.getIcon(buttonView.first);
                if (imageBitmap != null) {
                    buttonView.second.setImageBitmap(imageBitmap);
                }
            }
        }

        // Runs even without a seek bar, keeping the sound toggle in step with the sound state.
        updatePauseToggle();
    }

    /**
     * Recycles the controls tracked so far through AdLayouts, then creates each configured control
     * again and registers it in viewConfigs, so it can run repeatedly from initViews, onMeasure,
     * rebuildControls and refreshControls. Each click handler logs and swallows errors, so a
     * failing controller call does not propagate into the view's event dispatch.
     */
    protected void setupControls() {
        AdLayouts.recycleViews(viewConfigs.keySet());
        // Taps on the container itself, outside any control, go to handleTap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    handleTap();
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        if (adConfig.closeLayout != null) {
            final InteractionConfig.ElementLayoutC layout = adConfig.closeLayout;
            // A null result from buildComponent means this control is left out.
            final View closeButton = AdLayouts.buildComponent(activity, imageLoader, layout.width);
            if (closeButton != null) {
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            playerController.dismissDialog();
                        } catch (final Throwable t) {
                            Logger.logError(t);
                        }
                    }
                });
                addPositionedView(closeButton, layout.margins, layout.position, layout.display);
            }
        }
        if (adConfig.soundLayout != null) {
            final InteractionConfig.ElementLayoutB layout = adConfig.soundLayout;
            final View skipButton = AdLayouts.buildComponent(activity, imageLoader, layout.width);
            if (skipButton != null) {
                skipButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Starts playback with adConfig.visible, the same call handleTap makes
                            // for REDIRECT.
                            playerController.startPlayback(adConfig.visible);
                        } catch (final Throwable t) {
                            Logger.logError(t);
                        }
                    }
                });
                addPositionedView(skipButton, layout.margins, layout.position, layout.display);
            }
        }
        if (adConfig.playLayout != null) {
            final InteractionConfig.ElementLayoutA layout = adConfig.playLayout;
            // The toggle builds both components up front, from layout.width and layout.height, and
            // updatePauseToggle swaps which one sits in the container.
            firstControl = AdLayouts.buildComponent(activity, imageLoader, layout.width);
            secondControl = AdLayouts.buildComponent(activity, imageLoader, layout.height);
            toggleContainer = new FrameLayout(activity);
            // Puts the control for the current sound state into the container before the container
            // is positioned.
            updatePauseToggle();
            toggleContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Flips the sound state; the visible control follows on the next
                        // updatePauseToggle, which updateProgress calls.
                        playerController.setSoundOn(!playerController.mediaPlayer.soundOn.get());
                    } catch (final Throwable t) {
                        Logger.logError(t);
                    }
                }
            });
            addPositionedView(toggleContainer, layout.margins, layout.position, layout.display);
        }
        if (adConfig.seekConfig != null) {
            // The listener runs when the user releases the thumb. For a user seek it first replays
            // if an end card is showing, resumes paused playback, then turns bar progress into a
            // time: progress 50 of max 100 on a 30000 ms video seeks to 15000 ms. In both cases
            // AdLayouts then handles the tap-shown controls.
            controlButtonBar = new PlayerControls(activity, playerController, screenInfo, adConfig.seekConfig,
                    new PlayerControls.SeekListener() {
                        @Override
                        public void onSeekCompleted(final SeekBar seekBar, int millis, boolean fromUser) {
                            if (fromUser) {
                                if (playerController.hasEndCard()) {
                                    playerController.replay();
                                }
                                if (!playerController.videoController.isPlaying()) {
                                    playerController.mediaPlayer.resumePlayback();
                                }
                                playerController.seekTo((millis * playerController.videoController.getDuration()) / seekBar.getMax());
                            }
                            AdLayouts.handleTap(viewConfigs, controlButtonBar, AdView2.this, adConfig.sizeConfig);
                        }
                    });
            // The seek bar is always placed bottom-centre, using the margins PlayerControls
            // computed for itself.
            addPositionedView(controlButtonBar, controlButtonBar.sizing, InteractionConfig.ElementPosition.BOTTOM_CENTER, adConfig.seekConfig.layout);
        }
    }

    /**
     * Keeps at most one control in toggleContainer, the one for the current sound state. The other
     * is detached, and the wanted one is added only if it has no parent, so repeated calls never
     * add it twice.
     */
    private void updatePauseToggle() {
        if (toggleContainer != null && adConfig.playLayout != null) {
            if (playerController.mediaPlayer.soundOn.get()) {
                AdViewUtils.detach(secondControl);
                if (firstControl != null && firstControl.getParent() == null) {
                    toggleContainer.addView(firstControl, containerParams);
                }
            } else {
                AdViewUtils.detach(firstControl);
                if (secondControl != null && secondControl.getParent() == null) {
                    toggleContainer.addView(secondControl, containerParams);
                }
            }
        }
    }

    /**
     * Builds layout params from the current screen orientation and width plus the element's
     * margins, applies the position as gravity, then registers the view with its display rule.
     */
    private void addPositionedView(final View view, final InteractionConfig.Margins margins, final InteractionConfig.ElementPosition gravity, final InteractionConfig.ElementDisplayType type) {
        final int orientation = screenInfo.getOrientation();
        final int width = screenInfo.getScreenWidth();
        screenInfo.getScreenHeight();
        final FrameLayout.LayoutParams lp = AdLayouts.createLayoutParams(orientation, margins, width);
        AdLayouts.applyGravity(lp, gravity);
        addTrackedView(view, lp, type);
    }

    void clearViews() {
        videoView.removeAllViews();
    }


    @Override
    public final void onUpdate(final int width, final int height) {
        videoView.onUpdate(width, height);
    }

    /**
     * Records the display rule before deciding whether to attach the view, so AdLayouts knows even
     * views not yet added when it later shows or recycles them. ALWAYS views are added at once.
     * ON_TAP views are added only when sizeConfig is enabled, and then fade out after
     * sizeConfig.width if that is set. Any other type is only tracked.
     */
    protected final void addTrackedView(final View buttonView,
                                        final FrameLayout.LayoutParams layoutParams,
                                        final InteractionConfig.ElementDisplayType displayDuration) {
        viewConfigs.put(buttonView, displayDuration);
        buttonView.setLayoutParams(layoutParams);
        switch (displayDuration) {
            case ALWAYS:
                addView(buttonView);
                break;
            case ON_TAP:
                if (adConfig.sizeConfig != null && adConfig.sizeConfig.enabled) {
                    addView(buttonView);
                    if (adConfig.sizeConfig.width != null) {
                        AdLayouts.fadeOut(buttonView, adConfig.sizeConfig.width);
                    }
                }
                break;
            default:
                break;
        }
    }

    final void rebuildControls() {
        setupControls();
    }

    /**
     * Applies the configured blank-space action; a null setting does nothing, the same as NONE.
     * DISPLAY_ELEMENTS shows the tap-shown controls tracked in viewConfigs.
     */
    final void handleTap() {
        if (adConfig.blankSpaceClick == null) {
            return;
        }
        switch (adConfig.blankSpaceClick) {
            case NONE:
                break;
            case PAUSE_RESUME: {
                playerController.restorePlayback();
                break;
            }
            case REDIRECT: {
                playerController.startPlayback(adConfig.visible);
                break;
            }
            case DISPLAY_ELEMENTS: {
                AdLayouts.showTapViews(viewConfigs, this, adConfig.sizeConfig);
                break;
            }
        }
    }

    final void clearViewTracking() {
        AdLayouts.recycleViews(viewConfigs.keySet());
    }

    final void refreshControls() {
        setupControls();
    }

    @Override
    public final void close() {
        handleTap();
    }

    /**
     * Holds the playback settings that AdView2 reads. Each constructor copies one configuration
     * shape into the same final fields.
     */
    static final class AdConfig {
        final InteractionConfig.Orientation orientation;
        final Boolean enabled;
        final Boolean visible;
        final InteractionConfig.VideoClick clickType;
        final InteractionConfig.BlankSpaceClick blankSpaceClick;
        final InteractionConfig.BoundsConfig sizeConfig;
        final InteractionConfig.ElementLayoutC closeLayout;
        final InteractionConfig.ElementLayoutB soundLayout;
        final InteractionConfig.ElementLayoutA playLayout;
        final InteractionConfig.SeekBarConfig seekConfig;
        final AdTemplate portraitTemplate;
        final AdTemplate landscapeTemplate;
        final ImageRef portraitPoster;
        final ImageRef landscapePoster;

        /**
         * Builds a template for shapes that carry none: one movie element covering the markup's
         * full width and height, plus, when the click type is neither NONE nor DISPLAY_ELEMENTS, a
         * full-size clickable area whose action comes from toAreaAction. Without such an area,
         * taps fall through to the container's handleTap.
         */
        private static AdTemplate buildDisplayConfig(
                final InteractionConfig.VideoClick clickType,
                AdMarkup playbackDirectives) {
            final int width = playbackDirectives.layoutConfig.width;
            final int height = playbackDirectives.layoutConfig.height;
            final List<ClickableArea> areas = new ArrayList<>();
            if (clickType != InteractionConfig.VideoClick.NONE && clickType != InteractionConfig.VideoClick.DISPLAY_ELEMENTS) {
                final ClickableArea clickableArea = new ClickableArea(toAreaAction(clickType), 0, 0, 1, width, height, null, null);
                areas.add(clickableArea);
            }
            final List<TemplateElement> elements = new ArrayList<>();
            final TemplateElement bodyElement = new TemplateElement(new ElementSpec(
                    ElementType.MOVIE,
                    null,
                    null,
                    new ElementSource(null),
                    null,
                    null,
                    null,
                    null), 0, 0, 1, width, height, null);
            elements.add(bodyElement);
            return new AdTemplate(width, height, elements, areas);
        }

        /**
         * Inline and compact shapes have no separate landscape template or posters: both
         * orientations share the built template, the poster fields stay null so initViews adds no
         * poster, and playLayout is null so no sound toggle is built.
         */
        AdConfig(InteractionConfig.InlineSettings inline, AdMarkup directives) {
            this.orientation = inline.orientation;
            this.enabled = inline.enabled;
            this.visible = inline.visible;
            this.clickType = inline.clickType;
            this.blankSpaceClick = inline.blankSpaceClick;
            this.sizeConfig = inline.sizeConfig;
            this.closeLayout = inline.layout;
            this.soundLayout = inline.seekLeft;
            this.playLayout = null;
            this.seekConfig = inline.seekRight;
            this.portraitTemplate = buildDisplayConfig(inline.clickType, directives);
            this.landscapeTemplate = this.portraitTemplate;
            this.portraitPoster = null;
            this.landscapePoster = null;
        }

        AdConfig(InteractionConfig.CompactConfig compact, AdMarkup playbackDirectives) {
            this.orientation = compact.orientation;
            this.enabled = compact.enabled;
            this.visible = compact.visible;
            this.clickType = compact.clickType;
            this.blankSpaceClick = compact.blankSpaceClick;
            this.sizeConfig = compact.sizeConfig;
            this.closeLayout = compact.layout;
            this.soundLayout = compact.elementLayout;
            this.playLayout = null;
            this.seekConfig = compact.seekBar;
            this.portraitTemplate = buildDisplayConfig(compact.clickType, playbackDirectives);
            this.landscapeTemplate = this.portraitTemplate;
            this.portraitPoster = null;
            this.landscapePoster = null;
        }

        /**
         * Expanded and full-screen shapes supply their own templates and posters; a missing
         * landscape value falls back to the portrait one.
         */
        AdConfig(InteractionConfig.ExpandedConfig expanded) {
            this.orientation = expanded.orientation;
            this.enabled = expanded.enabled;
            this.visible = expanded.visible;
            this.clickType = expanded.clickType;
            this.blankSpaceClick = expanded.blankSpaceClick;
            this.sizeConfig = expanded.sizeConfig;
            this.closeLayout = expanded.layout;
            this.soundLayout = expanded.elementLayout;
            this.playLayout = expanded.elementLayoutA;
            this.seekConfig = expanded.seekBar;
            this.portraitTemplate = expanded.elementConfig;
            this.landscapeTemplate = expanded.elementStyle != null ? expanded.elementStyle : expanded.elementConfig;
            this.portraitPoster = expanded.margins;
            this.landscapePoster = expanded.position != null ? expanded.position : expanded.margins;
        }

        AdConfig(InteractionConfig.FullScreenSettings fullScreen) {
            this.orientation = fullScreen.orientation;
            this.enabled = fullScreen.enabled;
            this.visible = fullScreen.visible;
            this.clickType = fullScreen.clickType;
            this.blankSpaceClick = fullScreen.blankSpaceClick;
            this.sizeConfig = fullScreen.sizeConfig;
            this.closeLayout = fullScreen.layout;
            this.soundLayout = fullScreen.seekLeft;
            this.playLayout = null;
            this.seekConfig = fullScreen.seekRight;
            this.portraitTemplate = fullScreen.elementConfig;
            this.landscapeTemplate = fullScreen.elementStyle != null ? fullScreen.elementStyle : fullScreen.elementConfig;
            this.portraitPoster = fullScreen.elementMargins;
            this.landscapePoster = fullScreen.position != null ? fullScreen.position : fullScreen.elementMargins;
        }

        /**
         * Only PAUSE_RESUME and REDIRECT map to an area action; any other value yields null.
         */
        private static AreaAction toAreaAction(final InteractionConfig.VideoClick clickType) {
            switch (clickType) {
                case NONE:
                    return null;
                case PAUSE_RESUME:
                    return AreaAction.PAUSE_RESUME;
                case REDIRECT:
                    return AreaAction.REDIRECT;
                default:
                    return null;
            }
        }
    }
}
