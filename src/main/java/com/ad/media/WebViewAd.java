/*
 * Shows an HTML end card in a WebView and turns navigations to fixed callback URLs into click,
 * close, replay and questionnaire events. show() must run first: it creates the WebView, and
 * setupWebView builds the page, loads it hidden and routes callback URLs to a listener that
 * forwards them to the AdController. hide() returns early if no WebView exists. Otherwise it
 * scales the HTML's dimensions to adSizer.large, makes the WebView visible, places up to three
 * corner buttons inside it or on overlayLayout, and adds it to rootLayout with an opening
 * animation. release() detaches the WebView and the buttons.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ads.playback.ErrorCode;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.ImageRef;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ads.media.playback.markup.html.HtmlContent;

import java.util.HashMap;
import java.util.Map;

class WebViewAd implements OverlayController {
  private static final String TAG = WebViewAd.class.getCanonicalName();

  /**
   * These values replace the template's action placeholders, and shouldOverrideUrlLoading matches
   * navigations against them; the choice prefix is followed by the answer number.
   */
  private static final String macro_click = "https://callback.example/click";
  private static final String macro_close = "https://callback.example/close";
  private static final String macro_replay = "https://callback.example/replay";
  private static final String macro_choice_prefix = "https://callback.example/choice";

  // Callbacks from the HTML's custom-URL handlers back into the SDK.
  interface WebViewListener {
    void onClick();
    /**
     * Receives the parsed answer number, or -1 when the text after the choice prefix could not be
     * parsed.
     */
    void onAnswer2(int chosenAnswer);
    void onError(Throwable error);
    void onClose();
  }

  private final Context context;
  private final FrequencyCapStore resourceLoader;
  private final ActiveAd sizedAd;
  private final AdSizes adSizer;
  private final OverlayAdView videoView;
  private final FrameLayout rootLayout;
  private final FrameLayout overlayLayout;
  private final AdController reporter;
  private final HtmlContent htmlAd;

  /**
   * Null until show() runs; hide() relies on this to do nothing when called before show().
   */
  private WebView webView;

  private View topRightView;
  private View topLeftView;
  private FrameLayout bottomRightView;

  WebViewAd(Context context,
            FrequencyCapStore resourceDownloader,
            ActiveAd sizedAd,
            AdSizes adSizer,
            OverlayAdView videoView,
            FrameLayout rootLayout,
            FrameLayout overlayLayout,
            AdController reporter,
            HtmlContent htmlAd) {
    this.context = context;
    this.resourceLoader = resourceDownloader;
    this.sizedAd = sizedAd;
    this.adSizer = adSizer;
    this.videoView = videoView;
    this.rootLayout = rootLayout;
    this.overlayLayout = overlayLayout;
    this.reporter = reporter;
    this.htmlAd = htmlAd;
  }

  // Substitute the end-card image, the fixed/parametric action URLs and the cached resources into
  // the HTML template.
  private static String buildHtml(FrequencyCapStore resourceLoader,
                                  HtmlContent htmlContent, ImageRef cardRef) {
    String html = htmlContent.template;

    // When the end-card image is not cached, the {{image}} placeholder is left in the HTML
    // unchanged.
    String inserted = resourceLoader.getCapValue(cardRef);
    if (inserted != null)
      html = html.replace("{{image}}", "file://" + inserted);

    // The regex keeps the digits as group 1. Example: {{choice2-url}} becomes the choice prefix
    // followed by 2, which is parsed back to 2 on navigation.
    html = html
      .replace("{{install-url}}", macro_click)
      .replace("{{back-url}}", macro_close)
      .replace("{{replay-url}}", macro_replay)
      .replaceAll("\\{\\{choice([0-9]+)-url\\}\\}", macro_choice_prefix + "$1");

    // A null resource list is allowed; a resource without a cached path leaves its
    // {{resource:name}} placeholder in place.
    if (htmlContent.resources != null)
      for (ImageRef ref : htmlContent.resources) {
        String path = resourceLoader.getCapValue(ref);
        if (path != null)
          html = html.replace("{{resource:" + ref.name + "}}", "file://" + path);
      }

    return html;
  }

  // Configure a WebView to render the ad HTML and route the click, close and choice URLs back to
  // `actions`.
  static void setupWebView(WebView webView,
                           FrequencyCapStore resourceLoader, HtmlContent htmlContent,
                           ImageRef cardRef, final WebViewListener actions) {

    // raw is final because the WebViewClient captures it, so a replay reloads exactly the same
    // page. Example: width 320 yields a 320px viewport, which wide-viewport and overview mode then
    // scale to fit the view.
    final String raw = "<html><head><meta charset='utf-8' />" +
      String.format("<meta name='viewport' content='width=%dpx' />", htmlContent.width) +
      "</head><body style='margin:0;padding:0'>" +
      buildHtml(resourceLoader, htmlContent, cardRef) +
      "</body></html>";

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(false);
    webView.setBackgroundColor(Color.WHITE);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    webView.setVerticalScrollbarOverlay(true);
    // Starts hidden; hide() makes it visible once it has been sized and attached.
    webView.setVisibility(View.GONE);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true; // prevent long press
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from navigating to a callback URL; any other URL
        // returns false and loads normally.
        try {
          if (url.equals(macro_click))
            actions.onClick();

          else if (url.equals(macro_close))
            actions.onClose();

          else if (url.equals(macro_replay))
            view.loadDataWithBaseURL("", raw, "text/html", "UTF-8", "");

          else if (url.startsWith(macro_choice_prefix)) {
            // The default of -1 is passed on when parsing fails. Example: the prefix plus 3 gives
            // 3, while the prefix plus x calls onError and then onAnswer2(-1).
            int chosenAnswer = -1;
            try {
              chosenAnswer = Integer.parseInt(url.replace(macro_choice_prefix, ""));
            } catch (Throwable t) {
              actions.onError(t);
            }

            actions.onAnswer2(chosenAnswer);
          } else
            return false;
        } catch (Throwable t) {
          // Exceptions from the listener are only logged, and the URL still counts as handled.
          Logger.logError(t);
        }

        return true;
      }
    });

    // Initial load; the empty base URL is the same one used for replay.
    webView.loadDataWithBaseURL("", raw, "text/html", "UTF-8", "");
  }

  @Override
  public void show() {
    // Each call creates a new WebView and replaces the previous reference.
    webView = new WebView(context);
    setupWebView(webView, resourceLoader, htmlAd, sizedAd.ad.endConfig, new WebViewListener() {
      @Override
      public void onAnswer2(int answeredIndex) {
        // Any answer removes the top-left button and clears the field, so release() no longer
        // refers to it.
        AdViewUtils.detach(topLeftView);
        topLeftView = null;
        AdController controller = reporter;
        int position = videoView.getPlaybackPosition();
        // With no loaded ad, the controller gets an assertion error instead of the questionnaire
        // beacon.
        if (controller.loadedAd.get() == null) {
          controller.reportError(ErrorCode.ASSERTION_ERROR, position,
            AdController.logTag + ": sizedAd is null on onAnswer()");
          return;
        }
        // The beacon carries the answer as the ch parameter, for example "2", or "-1" after a
        // parse failure.
        Map<String, String> params = new HashMap<>();
        params.put("ch", String.valueOf(answeredIndex));
        controller.sendBeacon(BeaconType.QUESTIONNAIRE, position, null, params);
      }

      @Override
      public void onClick() {
        reporter.onClick(videoView.getPlaybackPosition());
      }

      @Override
      public void onError(Throwable t) {
        // The stack trace text is sent as the error detail.
        reporter.reportError(ErrorCode.HTML_CONTENT_ERROR, videoView.getPlaybackPosition(), Log.getStackTraceString(t));
      }

      @Override
      public void onClose() {
        reporter.close(videoView.getPlaybackPosition());
      }
    });
  }

  @Override
  public void hide() {
    if (webView == null) return;

    // Example: HTML width 320, large width 1080 and layout width 360 give 320 * 1080 / 360 = 960
    // px; the height scales the same way.
    int webViewWidth = htmlAd.width * adSizer.large.width / sizedAd.ad.layoutConfig.width;
    int webViewHeight = htmlAd.height * adSizer.large.height / sizedAd.ad.layoutConfig.height;

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webViewWidth, webViewHeight);
    // Centered within rootLayout, with no margins.
    params.gravity = Gravity.CENTER;

    webView.setVisibility(View.VISIBLE);

    AdMarkup.AdBlock.ThresholdConfig thresholds =
      AdSizes.sizeFor(sizedAd.format, reporter.getAdStatus());

    // Portrait placement needs both the portrait interstitial format and a layout no wider than it
    // is tall. Example: 360 x 640 qualifies, 640 x 360 does not.
    boolean isPortraitMode = sizedAd.format == AdFormat.INTERSTITIAL_PORTRAIT
      && sizedAd.ad.layoutConfig.width <= sizedAd.ad.layoutConfig.height;
    // All three buttons are created on each call, whether or not their show rules pass.
    topRightView = AdViewUtils.createTopRightButton(context, videoView, reporter);
    topLeftView = AdViewUtils.createTopLeftButton(context, videoView, reporter);

    bottomRightView = AdViewUtils.createBottomRightButton(context, reporter);

    boolean isInterstitial = sizedAd.format == AdFormat.INTERSTITIAL_LANDSCAPE
      || sizedAd.format == AdFormat.INTERSTITIAL_PORTRAIT;

    // Interstitials always get the top-right button; otherwise each button is shown when its
    // threshold mode is AFTER_VIEW_THROUGH or ALL_TIME. In portrait mode the buttons are placed
    // inside the webView, otherwise on the overlay layout.
    boolean showTopRightView = (isInterstitial || (thresholds != null && (thresholds.startMode == AdMarkup.AdBlock.ShowButtonMode.AFTER_VIEW_THROUGH || thresholds.startMode == AdMarkup.AdBlock.ShowButtonMode.ALL_TIME))? true:false);
    boolean showTopLeftView = (thresholds != null && (thresholds.midMode == AdMarkup.AdBlock.ShowButtonMode.AFTER_VIEW_THROUGH || thresholds.midMode == AdMarkup.AdBlock.ShowButtonMode.ALL_TIME)? true:false);
    boolean showBottomRightView = (thresholds != null && (thresholds.endMode == AdMarkup.AdBlock.ShowButtonMode.AFTER_VIEW_THROUGH || thresholds.endMode == AdMarkup.AdBlock.ShowButtonMode.ALL_TIME)? true:false);


    if (showTopRightView) {
      // The 0.09375 default applies only when thresholds is null, i.e. for interstitials. Example:
      // small width 320 gives a 30 px offset.
      double startX = thresholds != null ? thresholds.startRatio : 0.09375;
      int startOffsetLeft = (int) (adSizer.small.width * startX);

      if(isPortraitMode) {
        // In portrait mode the button becomes a child of the WebView and is positioned against its
        // scaled width and height rather than the small box.
        webView.addView(topRightView, AdViewUtils.cornerParams(AdMarkup.AdBlock.Corner.TOP_RIGHT, startOffsetLeft, webViewWidth, webViewHeight));
      } else {
        overlayLayout.addView(topRightView, AdViewUtils.cornerParamsInArea(AdMarkup.AdBlock.Corner.TOP_RIGHT, startOffsetLeft, 0, adSizer.small.width, adSizer.small.height));
      }
    }

    if (showTopLeftView) {
      // thresholds is non-null here because showTopLeftView requires it.
      double startX = thresholds.midRatio;
      int startOffsetLeft = (int) (adSizer.small.width * startX);
      if(isPortraitMode) {
        webView.addView(topLeftView, AdViewUtils.cornerParams(AdMarkup.AdBlock.Corner.TOP_LEFT, startOffsetLeft, webViewWidth, webViewHeight));
      } else {
        overlayLayout.addView(topLeftView, AdViewUtils.cornerParamsInArea(AdMarkup.AdBlock.Corner.TOP_LEFT, startOffsetLeft, 0, adSizer.small.width, adSizer.small.height));
      }
    }

    if (showBottomRightView) {
      double startX = thresholds.endRatio;
      int startOffsetLeft = (int) (adSizer.small.width * startX);
      if(isPortraitMode) {
        webView.addView(bottomRightView, AdViewUtils.cornerParams(AdMarkup.AdBlock.Corner.BOTTOM_RIGHT, startOffsetLeft, webViewWidth, webViewHeight));
      } else {
      // Outside portrait mode the bottom-right area is the sum of the medium and large box sizes,
      // unlike the small box used for the top buttons.
      overlayLayout.addView(bottomRightView, AdViewUtils.cornerParamsInArea(AdMarkup.AdBlock.Corner.BOTTOM_RIGHT, startOffsetLeft, 0, adSizer.medium.width + adSizer.large.width, adSizer.medium.height + adSizer.large.height));
      }
    }

    // The WebView joins rootLayout only after its buttons are in place, then plays the opening
    // animation.
    rootLayout.addView(webView, params);
    webView.startAnimation(AdViewUtils.openAnimation());
  }

  @Override
  public void release() {
    AdViewUtils.detach(webView);
    AdViewUtils.detach(topRightView);
    AdViewUtils.detach(topLeftView);
    AdViewUtils.detach(bottomRightView);

  }

  @Override
  public FrameLayout getView() {
    // Returns the bottom-right button container, which is null until hide() has created it.
    return bottomRightView;
  }
}
