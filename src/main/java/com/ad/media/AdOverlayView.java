package com.ad.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad view that adds an optional image and a column of buttons.
 */
class AdOverlayView extends AdView2 {
  private static final String TAG = AdOverlayView.class.toString();

  /**
   * The app activity.
   */
  private final Activity activity;
  /**
   * Used to retrieve the image and button views.
   */
  private final FrequencyCapStore imageLoader;
  /**
   * Container that receives the image.
   */
  private final CreativeView creativeView;
  /**
   * Handles the button actions.
   */
  private final AdInterstitialController controller;
  /**
   * The ad config.
   */
  private final AdMarkup.InteractionConfig.InlineSettings inlineSettings;

  /**
   * Provides orientation and screen size.
   */
  private final NetworkChecker screenInfo;

  /**
   * Map from view to element types.
   */
  private final Map<View, AdMarkup.InteractionConfig.ElementDisplayType> viewToInfo = new HashMap<View, AdMarkup.InteractionConfig.ElementDisplayType>();

  private PlayerControls currentOverlay = null;

  /**
   * The customized ad image.
   */
  private ImageView imageView = null;

  /**
   * Rebuilds the overlay on every call. Tracked views are recycled and the old image detached
   * first, so repeated calls do not stack duplicate views.
   */
  @Override
  protected final void setupControls() {
    super.setupControls();
    // Clear out the views associated with this view.
    AdLayouts.recycleViews(viewToInfo.keySet());
    // Clear out the image view associated with this view.
    AdViewUtils.detach(imageView);
    imageView = null;

    final View.OnClickListener browserOnClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Throwables are logged so a failing tap does not propagate out of the click handler.
          handleTap();
        } catch (Throwable t) {
          Logger.logError(t);
        }
      }
    };
    // A tap anywhere on this view goes to handleTap, and tapping a button runs that button's
    // action instead.
    setOnClickListener(browserOnClick);

    // Add the image, if specified.
    if (inlineSettings.margins != null && imageView == null) {
      PartialFile imageFile =
          imageLoader.getCap(inlineSettings.margins);
      // A missing or incomplete file adds no image. The image is added only when decoding
      // succeeds.
      if (imageFile != null && imageFile.isComplete()) {
        imageView = new ImageView(activity);
        Result bitmap = BitmapLoader.load(imageFile);
        if (bitmap.isSuccess) {
          imageView.setImageBitmap((Bitmap) bitmap.value);
          // The image goes into the creative view rather than this view, which is why it is
          // removed with AdViewUtils.detach and not recycled with the tracked views.
          creativeView.addView(imageView, new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
      }
    }

    // The button column is built only when at least one element is configured.
    if (inlineSettings.elements != null && inlineSettings.elements.size() > 0) {
      int orientation = screenInfo.getOrientation();
      int screenWidth = screenInfo.getScreenWidth();
      screenInfo.getScreenHeight();

      LinearLayout buttons = new LinearLayout(activity);
      buttons.setOrientation(LinearLayout.VERTICAL);
      for (final AdMarkup.InteractionConfig.ButtonSettings button : inlineSettings.elements) {
        // Elements for which buildComponent returns null are skipped.
        View view = AdLayouts.buildComponent(activity, imageLoader, button.layout);
        if (view != null) {
          FrameLayout.LayoutParams params =
              AdLayouts.createLayoutParams(orientation, button.position, screenWidth);
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                // Types without a case here do nothing on tap.
                switch (button.type) {
                  case EXIT_FULL_SCREEN:
                    controller.dismissDialog();
                    break;
                  case REPLAY:
                    controller.replay();
                    break;
                  case REDIRECT:
                    // visible is unboxed, so a null value throws. The throw is caught and logged
                    // below.
                    controller.startPlayback(inlineSettings.visible.booleanValue());
                    break;
                }
              } catch (Throwable t) {
                Logger.logError(t);
              }
            }
          });

          buttons.addView(view, new LinearLayout.LayoutParams(params.width, params.height));
        }
      }

      FrameLayout.LayoutParams buttonsWrapper = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      // The whole column is centred as one block and registered with ALWAYS display type.
      AdLayouts.applyGravity(buttonsWrapper, AdMarkup.InteractionConfig.ElementPosition.MIDDLE_CENTER);
      addTrackedView(buttons, buttonsWrapper, AdMarkup.InteractionConfig.ElementDisplayType.ALWAYS);
    }
  }

  /**
   * Creates a new {@code AdOverlayView} instance.
   *
   * @param activity        The app activity.
   * @param imageLoader     Used to retrieve supporting images/assets.
   * @param creativeView    Container that receives the image.
   * @param activeAd        The active ad.
   * @param controller      Handles the button actions.
   * @param inlineSettings  The ad config.
   * @param screenInfo      Provides orientation and screen size.
   * @param dispatcher      The callback dispatcher.
   * @param clickListener   Listener for onClick events.
   * @param dismissCallback The dismiss callback.
   */
  AdOverlayView(
      Activity activity,
      FrequencyCapStore imageLoader,
      CreativeView creativeView,
      ActiveAd activeAd,
      AdInterstitialController controller,
      AdMarkup.InteractionConfig.InlineSettings inlineSettings,
      NetworkChecker screenInfo,
      CallbackDispatcher dispatcher,
      AdOverlayView2.OnAdClickListener clickListener,
      SwipeDismissTouchListener.DismissCallback dismissCallback) {
    super(activity, imageLoader, creativeView, activeAd, controller, new AdView2.AdConfig(inlineSettings, activeAd.ad),
        screenInfo, dispatcher, null, clickListener, dismissCallback);
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.creativeView = creativeView;
    this.controller = controller;
    this.inlineSettings = inlineSettings;
    this.screenInfo = screenInfo;
  }

  @Override
  final void clearViews() {
    super.clearViews();
    // Clear out the image
    AdViewUtils.detach(imageView);
    imageView = null;
  }
}
