/*
 * Extends the video creative view with overlay views and end cards. Once a frame is ready it
 * places an icon and a countdown and installs a click handler that reads the ad's click behaviour
 * for the current format. Pausing rebuilds the overlays. Resuming removes them and builds an end
 * card from the ad's media config, storing it in the session. The playback state these steps read
 * comes from the superclass and the session.
 */
package com.ad.media;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.media.playback.markup.AdMarkup;

class OverlayAdView extends VideoCreativeView {
  private static final String TAG = "com.a.a.dl";

  private final AdSizes layoutSpec;
  private final AdController session;
  private final FrameLayout overlayLayout;
  private final FrameLayout hostLayout;

  private final Object pauseLock;
  private boolean paused;

  private ImageView iconView;
  private TextView countdownView;

  /**
   * After the superclass has handled the frame, the overlays are added and a fresh click handler
   * replaces any previous one.
   */
  @Override
  final void onFrameReady() {
    super.onFrameReady();
    addOverlayViews();
    // Its release() runs the click action. Nothing happens if the session has no ad or the
    // format's part of the markup is missing.
    Releasable listener = new Releasable() {
      @Override
      public final void release() {
        AdMarkup.AdBlock ad = session.getAdStatus();
        if (ad == null) {
          return;
        }
        final int timeMs = getPlaybackPosition();

        int delayMs;
        final AdMarkup.AdBlock.ClickType type;
        // Each supported format reads its click behaviour from a different markup block, and any
        // other format ignores clicks.
        switch (adItem.format) {
          case BOUNCE: {
            if (ad.detail == null) {
              return;
            }

            AdMarkup.AdBlock.ClickBehavior behavior = ad.detail.clickBehavior;
            if (behavior == null) {
              return;
            }

            delayMs = behavior.delayMs;
            type = behavior.type;
            break;
          }
          case IN_FEED: {
            if (ad.bounds == null) {
              return;
            }

            AdMarkup.AdBlock.ClickBehavior behavior = ad.bounds.clickBehavior;
            if (behavior == null) {
              return;
            }

            delayMs = behavior.delayMs;
            type = behavior.type;
            break;
          }
          case INTERSTITIAL_LANDSCAPE: {
            if (ad.enterEffect == null) {
              return;
            }

            AdMarkup.AdBlock.ClickBehavior behavior = ad.enterEffect.clickBehavior;
            if (behavior == null) {
              return;
            }

            delayMs = behavior.delayMs;
            type = behavior.type;
            break;
          }
          case INTERSTITIAL_PORTRAIT: {
            if (ad.element == null) {
              return;
            }

            AdMarkup.AdBlock.ClickBehavior behavior = ad.element.clickBehavior;
            if (behavior == null) {
              return;
            }

            delayMs = behavior.delayMs;
            type = behavior.type;
            break;
          }
          case W300_H250: {
            if (ad.exitEffect == null) {
              return;
            }

            AdMarkup.AdBlock.ClickBehavior behavior = ad.exitEffect.clickBehavior;
            if (behavior == null) {
              return;
            }

            delayMs = behavior.delayMs;
            type = behavior.type;
            break;
          }
          case W320_H180: {
            if (ad.clickable == null) {
              return;
            }

            AdMarkup.AdBlock.ClickBehavior behavior = ad.clickable.clickBehavior;
            if (behavior == null) {
              return;
            }

            delayMs = behavior.delayMs;
            type = behavior.type;
            break;
          }
          default:
            return;
        }

        // Clicks are ignored until playback reaches delayMs. For example, with a delay of 2000, a
        // click at 1500 ms does nothing.
        if (timeMs < delayMs) {
          return;
        }

        switch (type) {
          case PAUSE_RESUME: {
            final boolean needsPause;
            final boolean needsResume;
            // The lock makes reading and flipping paused one step, while the start and pause calls
            // happen outside it.
            synchronized (pauseLock) {
              if (!isPrepared() || isCompleted()) {
                return;
              }

              // The flag is flipped only when it agrees with the player. For example, if the
              // player is playing and paused is false, paused becomes true and needsPause is set.
              // If they disagree, the click does nothing.
              if (!paused == isPlaying()) {
                paused = !paused;
                needsResume = !isPlaying();
                needsPause = !needsResume;
              } else {
                needsResume = false;
                needsPause = false;
              }
            }

            if (needsResume) {
              startPlaybackInternal();
            } else if (needsPause) {
              pausePlayback();
            }
            break;
          }
          case TOGGLE_SOUND: {
            final boolean needsUnmute;
            // The sound setting is flipped: sound that is off is turned on, and sound that is on
            // is turned off.
            needsUnmute = !session.soundEnabled.get();
            session.setSound(needsUnmute);
            break;
          }
          case PLAY_IN_FULLSCREEN: {
            break;
          }
          case REDIRECT: {
            // The playback position at the click is passed along with the redirect.
            session.onClick(timeMs);
            break;
          }
          default:
        }
      }
    };

    clickListenerRef.set(listener);
  }

  /**
   * Updates the countdown text before the superclass check runs.
   */
  @Override
  public final void checkViewability() {
    int positionMs = getPlaybackPosition();
    try {
      // savedPosition minus the position gives the time left.
      int remainingMs = savedPosition - positionMs;
      if (countdownView != null) {
        String text;

        // Over 5000 ms left, the countdown is blank. Otherwise it shows whole seconds rounded up
        // by one. For example, 3500 ms left gives 3 + 1 = "4". Because integer division truncates
        // toward zero, -500 gives 0 + 1 = "1".
        if (remainingMs > 5000) {
          text = "";
        } else {
          int remainingSecs = remainingMs / 1000;
          int remainingUp = remainingSecs + 1;
          text = String.valueOf(remainingUp);
        }

        // now update the view
        countdownView.setText(text);
      }

    } catch (IllegalStateException ignored) {
    }

    // This runs even when the countdown update threw an IllegalStateException, since that
    // exception is caught above.
    super.checkViewability();
  }

  /**
   * Leaves controller null, and so builds no end card, when the ad is missing, has no media
   * config, or replays after the movie.
   */
  @Override
  public final void onResume() {
    removeOverlayViews();

    // build the end card for the current ad, unless the ad replays
    final OverlayController controller;

    AdMarkup.AdBlock ad = session.getAdStatus();
    if (ad == null || ad.media == null ||
        ad.media.movieEvent == AdMarkup.AdBlock.PostMovieEvent.REPLAY_WITH_BEACON ||
        ad.media.movieEvent == AdMarkup.AdBlock.PostMovieEvent.REPLAY_WITHOUT_BEACON) {
      controller = null;
    } else {
      // All six listed formats share the same choice. Any other format gets no end card.
      switch (adItem.format) {
        case INTERSTITIAL_LANDSCAPE:
        case INTERSTITIAL_PORTRAIT:
        case IN_FEED:
        case BOUNCE:
        case W320_H180:
        case W300_H250: {
          AdMarkup.AdBlock.MediaConfig config = ad.media;

          // The movie layout picks the controller type, and each type needs its own config part to
          // be non-null. Otherwise there is no end card.
          switch (config.movieLayout) {
            case LAST_FRAME:
              if (config.display == null) {
                controller = null;
              } else {
                controller =
                    new ImageAd(
                        context,
                        resourceFactory,
                        adItem,
                        layoutSpec,
                        this,
                        overlayLayout,
                        hostLayout,
                        session,
                        config.display);
              }
              break;
            case HTML_PROMPT:
              if (config.viewability == null) {
                controller = null;
              } else {
                controller =
                    new WebViewAd(
                        context,
                        resourceFactory,
                        adItem,
                        layoutSpec,
                        this,
                        overlayLayout,
                        hostLayout,
                        session,
                        config.viewability);
              }
              break;
            case OS_PROMPT:
              if (config.copy == null) {
                controller = null;
              } else {
                controller =
                    new InstallDialog(context, this, session, config.copy);
              }
              break;
            default:
              controller = null;
          }
          break;
        }
        default:
          controller = null;
      }
    }

    // The controller is stored in the session before show and hide are called, and all of this
    // happens before the superclass resumes.
    if (controller != null) {
      session.endCard = controller;
      controller.show();
      controller.hide();
    }

    super.onResume();
  }

  /**
   * The size passed up combines the content size (large), its offset (medium) and the frame size
   * (small) from layoutSpec.
   */
  OverlayAdView(Context context, Storage storage, ErrorReporter errorReporter, FrequencyCapStore payloadCache, ActiveAd adItem, AdSizes layoutSpec, FrameLayout hostLayout, AdController session, CallbackNotifier callbackNotifier) {
    super(
        context,
        storage,
        errorReporter,
        payloadCache,
        adItem,
        session,
        new CreativeView.CreativeSize(
            layoutSpec.large.width, layoutSpec.large.height, layoutSpec.medium.width, layoutSpec.medium.height, layoutSpec.small.width, layoutSpec.small.height),
        true,
        callbackNotifier);
    this.pauseLock = new Object();
    this.paused = false;
    // The overlay layout is this view itself, while hostLayout is the outer layout passed in. Both
    // are handed to end-card controllers.
    this.overlayLayout = this;
    this.hostLayout = hostLayout;
    this.session = session;
    this.layoutSpec = layoutSpec;
  }

  // add the icon and countdown views at their configured corners
  private void addOverlayViews() {
    // Counts the views placed at each corner, indexed by Corner.code. A second view at the same
    // corner gets slot 1 instead of 0.
    int[] corners = { 0, 0, 0, 0, 0 };

    AdMarkup.AdBlock ad;
    ad = session.getAdStatus();

    // Without corner settings, no overlay views are added.
    if (ad == null || ad.corners == null) {
      return;
    }

    AdMarkup.AdBlock.CornerPair pair = ad.corners;

    // define margins and sizes for icon and countdown
    int layoutScale =
        AdViewUtils.computeUnit(
            layoutSpec.small.width,
            layoutSpec.small.height);
    int thumbWidth = layoutSpec.large.width;
    int thumbHeight = layoutSpec.large.height;

    // A view is created only if it is missing or detached, so repeated calls do not add
    // duplicates.
    if (pair.topLeft != AdMarkup.AdBlock.Corner.NONE &&
        (iconView == null || iconView.getParent() == null)) {
      iconView = AdViewUtils.createIcon(context);
      addView(
          iconView,
          AdViewUtils.cornerLayout(
              pair.topLeft,
              layoutScale,
              corners[pair.topLeft.code]++,
              thumbWidth,
              thumbHeight));
    }

    if (pair.topRight != AdMarkup.AdBlock.Corner.NONE &&
        (countdownView == null || countdownView.getParent() == null)) {
      countdownView = AdViewUtils.createCountdown(context, thumbWidth, thumbHeight);
      addView(
          countdownView,
          AdViewUtils.cornerLayout(
              pair.topRight,
              layoutScale,
              corners[pair.topRight.code]++,
              thumbWidth,
              thumbHeight));
    }
  }

  // remove all components
  private void removeOverlayViews() {
    // The fields are cleared so the next addOverlayViews call builds new views.
    AdViewUtils.detach(iconView);
    // Fields are nulled so the next addOverlayViews creates fresh views.
    iconView = null;
    AdViewUtils.detach(countdownView);
    countdownView = null;
  }

  @Override
  public final void onPause() {
    // Removing first forces addOverlayViews to build and place both views again.
    removeOverlayViews();

    addOverlayViews();

    super.onPause();
  }
}
