/*
 * Builds an end card from a cached image and wires its taps to the ad controller. All construction
 * happens in hide(), while show() does nothing. hide() may inset the decoded bitmap into
 * rootLayout, always adds a transparent click area that reports clicks with the current playback
 * position, and adds up to three corner buttons to overlayLayout depending on the ad format and
 * the threshold modes. Every box is given in the markup's reference layout and scaled by the ratio
 * of adSizer.large to ad.layoutConfig. release() detaches the image, the click area and the three
 * buttons.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;

// End card rendered as a straight image. A larger invisible region (maxSize) is clickable and a
// smaller region (minSize) shows the actual art aligned accordingly.
class ImageAd implements OverlayController {
  private static final String TAG = ImageAd.class.getCanonicalName();

  private final Context context;
  private final FrequencyCapStore resourceLoader;
  private final ActiveAd sizedAd;
  private final AdSizes adSizer;
  private final OverlayAdView adView;
  private final FrameLayout rootLayout;
  private final FrameLayout overlayLayout;
  private final AdController reporter;

  /**
   * minSize describes the inset art box and maxSize the clickable box, both as x, y, width and
   * height in the markup's reference layout.
   */
  private final AdMarkup.AdBlock.SizeSpec imageConfig;
  /**
   * Stays null unless hide() found a complete end-card file and a minSize, and the decode
   * succeeded.
   */
  private ImageView imageView;
  private View clickArea;

  /**
   * Every hide() call creates these, but each is attached only when its show rule passes;
   * getView() exposes the bottom-right one.
   */
  private View topRightView;
  private View topLeftView;
  private FrameLayout bottomRightView;

  ImageAd(Context context, FrequencyCapStore resourceLoader, ActiveAd sizedAd, AdSizes adSizer, OverlayAdView adView,
          FrameLayout rootLayout, FrameLayout overlayLayout, AdController reporter,
          AdMarkup.AdBlock.SizeSpec imageConfig) {
    this.context = context;
    this.resourceLoader = resourceLoader;
    this.sizedAd = sizedAd;
    this.adSizer = adSizer;
    this.adView = adView;
    this.rootLayout = rootLayout;
    this.overlayLayout = overlayLayout;
    this.reporter = reporter;

    this.imageConfig = imageConfig;
  }

  @Override
  public void show() {
  }

  @Override
  public void hide() {
    AdMarkup ad = sizedAd.ad;

    PartialFile endCard = resourceLoader.getCap(ad.endConfig);
    // The inset image is drawn only when the end-card file exists, is complete and minSize is set;
    // if any of these fails, the code goes straight to the click area.
    if (!(endCard == null || !endCard.isComplete() || imageConfig.minSize == null)) {
      Result<Bitmap> result = BitmapLoader.load(endCard);
      // A failed decode also skips the image silently, leaving imageView null.
      if (result.isSuccess) {
        // Inset art: scale the min size and offset by the ratio of the large box to the markup's
        // reference layout.
        imageView = new ImageView(context);

        // Multiplying before dividing keeps integer precision. Example: minSize width 200, large
        // width 1080 and layout width 360 give 200 * 1080 / 360 = 600 px.
        int width = imageConfig.minSize.width * adSizer.large.width / ad.layoutConfig.width;
        int height = imageConfig.minSize.height * adSizer.large.height / ad.layoutConfig.height;

        int leftMargin = imageConfig.minSize.x * adSizer.large.width / ad.layoutConfig.width;
        int topMargin = imageConfig.minSize.y * adSizer.large.height / ad.layoutConfig.height;


        imageView.setImageBitmap(result.value);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, topMargin, 0, 0);
        // The image is added before the click area, so where the two boxes overlap the click area
        // sits above it in the FrameLayout and receives the tap.
        rootLayout.addView(imageView, params);
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Consumes taps on the art without any action.
          }
        });
      }
    }

    // The click area is built even when no image was shown; unlike minSize, maxSize is read
    // without a null check, so it must be present.
    clickArea = new View(context);

    int clickAreaWidth = imageConfig.maxSize.width * adSizer.large.width / ad.layoutConfig.width;
    int clickAreaHeight = imageConfig.maxSize.height * adSizer.large.height / ad.layoutConfig.height;

    int clickAreaLeftMargin = imageConfig.maxSize.x * adSizer.large.width / ad.layoutConfig.width;
    int clickAreaTopMargin = imageConfig.maxSize.y * adSizer.large.height / ad.layoutConfig.height;

    FrameLayout.LayoutParams clickAreaParams = new FrameLayout.LayoutParams(clickAreaWidth, clickAreaHeight);
    clickAreaParams.setMargins(clickAreaLeftMargin, clickAreaTopMargin, 0, 0);
    rootLayout.addView(clickArea, clickAreaParams);
    clickArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any Throwable from the controller is logged rather than allowed to escape the click
        // handler.
        try {
          reporter.onClick(adView.getPlaybackPosition());
        } catch (Throwable t) {
          Logger.logError(t);
        }
      }
    });

    // May be null; in that case only interstitial formats get a button, the top-right one.
    AdMarkup.AdBlock.ThresholdConfig buttonConfig =
      AdSizes.sizeFor(sizedAd.format, reporter.getAdStatus());

    topRightView = AdViewUtils.createTopRightButton(context, adView, reporter);
    topLeftView = AdViewUtils.createTopLeftButton(context, adView, reporter);

    bottomRightView = AdViewUtils.createBottomRightButton(context, reporter);

    boolean isInterstitial = sizedAd.format == AdFormat.INTERSTITIAL_LANDSCAPE
      || sizedAd.format == AdFormat.INTERSTITIAL_PORTRAIT;

    boolean showTopRightView = (isInterstitial || (buttonConfig != null && (buttonConfig.startMode == AdMarkup.AdBlock.ShowButtonMode.AFTER_VIEW_THROUGH || buttonConfig.startMode == AdMarkup.AdBlock.ShowButtonMode.ALL_TIME)));
    boolean showTopLeftView = (buttonConfig != null && (buttonConfig.midMode == AdMarkup.AdBlock.ShowButtonMode.AFTER_VIEW_THROUGH || buttonConfig.midMode == AdMarkup.AdBlock.ShowButtonMode.ALL_TIME));
    boolean showBottomRightView = (buttonConfig != null && (buttonConfig.endMode == AdMarkup.AdBlock.ShowButtonMode.AFTER_VIEW_THROUGH || buttonConfig.endMode == AdMarkup.AdBlock.ShowButtonMode.ALL_TIME));

    if (showTopRightView) {
      // The default ratio applies only when buttonConfig is null. Example: small width 320 gives a
      // 30 px offset.
      double startX = buttonConfig != null ? buttonConfig.startRatio : 0.09375;

      // The cast truncates toward zero, so fractional pixels are dropped.
      int startOffsetLeft = (int) (adSizer.small.width * startX);

      overlayLayout.addView(topRightView, AdViewUtils.cornerParamsInArea(AdMarkup.AdBlock.Corner.TOP_RIGHT, startOffsetLeft, 0, adSizer.small.width, adSizer.small.height));
    }

    if (showTopLeftView) {
      // buttonConfig is non-null here because showTopLeftView requires it.
      double startX = buttonConfig.midRatio;

      int startOffsetLeft = (int) (adSizer.small.width * startX);

      overlayLayout.addView(topLeftView, AdViewUtils.cornerParamsInArea(AdMarkup.AdBlock.Corner.TOP_LEFT, startOffsetLeft, 0, adSizer.small.width, adSizer.small.height));
    }

    if (showBottomRightView) {
      double startX = buttonConfig.endRatio;

      int startOffsetLeft = (int) (adSizer.small.width * startX);

      // Unlike the top buttons, the bottom-right one is placed within an area whose size is the
      // sum of the medium and large box sizes.
      overlayLayout.addView(bottomRightView, AdViewUtils.cornerParamsInArea(AdMarkup.AdBlock.Corner.BOTTOM_RIGHT, startOffsetLeft, 0, adSizer.medium.width + adSizer.large.width, adSizer.medium.height + adSizer.large.height));
    }
  }

  @Override
  public void release() {
    AdViewUtils.detach(imageView);
    AdViewUtils.detach(clickArea);

    AdViewUtils.detach(topRightView);
    AdViewUtils.detach(topLeftView);
    AdViewUtils.detach(bottomRightView);
  }

  @Override
  public FrameLayout getView() {
    // Returns the bottom-right button container, which is null until hide() has run.
    return bottomRightView;
  }
}
