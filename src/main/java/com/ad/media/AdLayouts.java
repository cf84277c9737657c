package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.playback.PartialFile;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.ImageRef;

import java.util.Collection;
import java.util.Map;

// Layout construction helpers for ad overlays: button creation, gravity conversion, positioning,
// and overlay component rendering.
final class AdLayouts {

  // Text button background: rounded-corner GradientDrawable with the given fill color.
  static GradientDrawable createRoundedBackground(int fillColor) {
    GradientDrawable background = new GradientDrawable();
    background.setColor(fillColor);
    background.setCornerRadius(5f);
    return background;
  }

  // Render a single overlay element (text or image).
  // Text: a styled button view. Image: loads the cached bitmap into an ImageView.
  static View buildComponent(Context context, FrequencyCapStore resourceLoader,
      AdMarkup.InteractionConfig.ElementContent content) {
    // Returns null when the element's payload is missing (style for TEXT, url for IMAGE) or the
    // type is not handled, so callers must skip null views.
    switch (content.type) {
      case TEXT:
        return content.style == null ? null : buildTextButton(context, content.style);

      case IMAGE:
        return content.url == null ? null : buildImageView(context, resourceLoader, content.url);
    }
    return null;
  }

  // Compute how big an overlay element should be.
  // The width is a fraction of the box size and the height a ratio of that width; the mode selects
  // which pair of margin values is used.
  static FrameLayout.LayoutParams createLayoutParams(int orientation,
      AdMarkup.InteractionConfig.Margins margins, int boxPixels) {
    int width, height;
    // SINGLE mode takes top as the width fraction and right as the height ratio; other modes use
    // bottom and left. Example: boxPixels 400, top 0.25, right 0.5 gives 100 x 50. Both casts
    // truncate toward zero.
    if (orientation == Mode.SINGLE) {
      width = (int) (boxPixels * margins.top);
      height = (int) (width * (margins.right));
    } else {
      width = (int) (boxPixels * margins.bottom);
      height = (int) (width * (margins.left));
    }
    return new FrameLayout.LayoutParams(width, height);
  }

  // Styled text button: text and border share one color, drawn on a rounded background.
  private static TextView buildTextButton(Context context, AdMarkup.InteractionConfig.TextStyle style) {
    TextView textView = new TextView(context);
    // Text and stroke both take their color from style.size, and style.font supplies the fill.
    textView.setText(style.color);
    textView.setTextColor(AdViewUtils.parseColor(style.size));

    GradientDrawable drawable = createRoundedBackground(AdViewUtils.parseColor(style.font));
    drawable.setStroke(1, AdViewUtils.parseColor(style.size));
    textView.setBackgroundDrawable(drawable);

    textView.setGravity(Gravity.CENTER);
    return textView;
  }

  // Inflate the cached image into an ImageView, or null if the file is missing/incomplete/corrupt.
  private static ImageView buildImageView(Context context,
      FrequencyCapStore resourceLoader, ImageRef imageRef) {
    ImageView imageView = new ImageView(context);

    // Only a fully downloaded file is decoded, so a partial download yields null instead of a
    // broken image.
    PartialFile file = resourceLoader.getCap(imageRef);
    if (file == null || !file.isComplete())
      return null;

    Result<Bitmap> result = BitmapLoader.load(file);
    if (!result.isSuccess)
      return null;

    imageView.setImageBitmap(result.value);
    return imageView;
  }

  // Map the declared position enum to Gravity flags on the margin params.
  static void applyGravity(FrameLayout.LayoutParams params,
      AdMarkup.InteractionConfig.ElementPosition position) {
    switch (position) {
      case TOP_LEFT: params.gravity = Gravity.LEFT | Gravity.TOP; break;
      case TOP_CENTER: params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; break;
      case TOP_RIGHT: params.gravity = Gravity.RIGHT | Gravity.TOP; break;

      case MIDDLE_LEFT: params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; break;
      case MIDDLE_CENTER: params.gravity = Gravity.CENTER; break;
      case MIDDLE_RIGHT: params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;

      case BOTTOM_LEFT: params.gravity = Gravity.LEFT | Gravity.BOTTOM; break;
      case BOTTOM_CENTER: params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM; break;
      // Any other position value leaves params.gravity unchanged.
      case BOTTOM_RIGHT: params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    }
  }

  /**
   * Stops and detaches every view, then empties the collection, which must therefore be mutable.
   */
  static void recycleViews(Collection<View> views) {
    for (View view : views) {
      AdViewUtils.stopAnimation(view);
      AdViewUtils.detach(view);
    }
    views.clear();
  }

  /**
   * Does nothing for a null view or one with no display type. The view's animation is stopped
   * before it is shown again. Only ON_TAP views act on a tap.
   */
  static void handleTap(
      Map<View, AdMarkup.InteractionConfig.ElementDisplayType> viewDisplayTypes,
      View view,
      FrameLayout overlay,
      AdMarkup.InteractionConfig.BoundsConfig bounds) {
    if (view == null) {
      return;
    }

    AdViewUtils.stopAnimation(view);

    AdMarkup.InteractionConfig.ElementDisplayType actionType =
        viewDisplayTypes.get(view);
    if (actionType == null) {
      return;
    }

    switch (actionType) {
      case ON_TAP:
        // Adds the view only while it is detached, since adding a view that already has a parent
        // throws IllegalStateException.
        if (view.getParent() == null) {
          overlay.addView(view);
          view.startAnimation(AdViewUtils.showAnimation());
        }

        // When bounds.height is set, the view stays opaque for that many milliseconds and then
        // fades out.
        if (bounds != null && bounds.height != null) {
          fadeOut(view, bounds.height);
        }

        break;
    }
  }

  // Toggle all on-tap views: if none are attached, show them all (added to `overlay`, optionally
  // set to fade); otherwise fade out all on-tap views.
  static void showTapViews(Map<View, AdMarkup.InteractionConfig.ElementDisplayType> viewDisplayTypes,
      FrameLayout overlay, AdMarkup.InteractionConfig.BoundsConfig bounds) {
    // Works as a toggle: if any ON_TAP view is attached, all ON_TAP views fade at once; otherwise
    // every view is offered to handleTap. An empty map does nothing.
    boolean canShow = true;
    for (Map.Entry<View, AdMarkup.InteractionConfig.ElementDisplayType> entry : viewDisplayTypes.entrySet()) {
      View view = entry.getKey();
      AdMarkup.InteractionConfig.ElementDisplayType actionType = entry.getValue();
      if (actionType == AdMarkup.InteractionConfig.ElementDisplayType.ON_TAP &&
          view.getParent() != null) {
        canShow = false;
        break;
      }
    }

    if (canShow) {
      showEachView(viewDisplayTypes, overlay, bounds);
    } else {
      for (Map.Entry<View, AdMarkup.InteractionConfig.ElementDisplayType> entry : viewDisplayTypes.entrySet()) {
        View v = entry.getKey();
        AdMarkup.InteractionConfig.ElementDisplayType actionType = entry.getValue();
        if (actionType == AdMarkup.InteractionConfig.ElementDisplayType.ON_TAP) {
          fadeOut(v, 0);
        }
      }
    }
  }

  private static void showEachView(
      Map<View, AdMarkup.InteractionConfig.ElementDisplayType> viewDisplayTypes,
      FrameLayout overlay,
      AdMarkup.InteractionConfig.BoundsConfig bounds) {
    // Non-ON_TAP keys also pass through here; handleTap stops their animation but does not attach
    // them.
    for (View element : viewDisplayTypes.keySet()) {
      handleTap(viewDisplayTypes, element, overlay, bounds);
    }
  }

  // Animate the view fading away and then remove it via AdViewUtils.detach(). Optional `delayMillis`
  // hold plays at full alpha before the fade.
  static void fadeOut(final View view, final int delayMillis) {
    // The detach and the chained fade are posted to the main looper, so they run after the
    // animation callback has returned.
    final Handler handler = new Handler(Looper.getMainLooper());

    AdViewUtils.stopAnimation(view);

    final AlphaAnimation fade = new AlphaAnimation(1f, 0f);
    // Total time before removal is delayMillis + 100 ms; for example, a 3000 ms hold removes the
    // view at about 3100 ms.
    fade.setDuration(100);
    fade.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(final Animation animation) {
        handler.post(new SafeTask() {
          @Override
          public void execute() {
            AdViewUtils.detach(view);
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    if (delayMillis == 0) {
      view.startAnimation(fade);
    } else {
      // A 1-to-1 alpha animation keeps the view fully opaque for delayMillis before the fade is
      // chained.
      AlphaAnimation holdAlpha = new AlphaAnimation(1f, 1f);
      holdAlpha.setDuration(delayMillis);
      holdAlpha.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
          handler.post(new SafeTask() {
            @Override
            public void execute() {
              view.startAnimation(fade);
            }
          });

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      view.startAnimation(holdAlpha);
    }
  }
}
