package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.ImageRef;
import com.ads.playback.PartialFile;

/**
 * View helpers for the ad overlays: the buttons drawn over a creative, corner placement, colors,
 * cached images and animations. The icons are simple shapes drawn at class load.
 */
final class AdViewUtils {
    private static final int ICON_SIZE = 96;

    static final Bitmap soundOnIcon = drawIcon(Icon.SOUND_ON, Color.WHITE, 0x80000000);
    static final Bitmap soundOffIcon = drawIcon(Icon.SOUND_OFF, Color.WHITE, 0x80000000);
    static final Bitmap replayIcon = drawIcon(Icon.REPLAY, Color.WHITE, 0x80000000);
    static final Bitmap closeIcon = drawIcon(Icon.CLOSE, Color.WHITE, 0x80000000);
    static final Bitmap infoIcon = drawIcon(Icon.INFO, Color.WHITE, 0x80000000);
    static final Bitmap spinnerBitmap = drawIcon(Icon.SPINNER, Color.WHITE, Color.TRANSPARENT);
    static final Bitmap customPauseIcon = drawIcon(Icon.PAUSE, Color.WHITE, Color.TRANSPARENT);
    static final Bitmap customPlayIcon = drawIcon(Icon.PLAY, Color.WHITE, Color.TRANSPARENT);
    static final Bitmap customReplayIcon = drawIcon(Icon.REPLAY, Color.WHITE, Color.TRANSPARENT);
    static final Bitmap customSoundOnIcon = drawIcon(Icon.SOUND_ON, Color.WHITE, Color.TRANSPARENT);
    static final Bitmap customSoundOffIcon = drawIcon(Icon.SOUND_OFF, Color.WHITE, Color.TRANSPARENT);

    private enum Icon {
        SOUND_ON, SOUND_OFF, REPLAY, CLOSE, INFO, SPINNER, PAUSE, PLAY
    }

    private AdViewUtils() {
    }

    private static Bitmap drawIcon(Icon icon, int color, int background) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float s = ICON_SIZE;
        if (background != Color.TRANSPARENT) {
            paint.setColor(background);
            canvas.drawCircle(s / 2, s / 2, s / 2, paint);
        }
        paint.setColor(color);
        paint.setStrokeWidth(s / 12);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Path path = new Path();
        switch (icon) {
            case SOUND_ON:
            case SOUND_OFF:
                // a speaker: a box and a cone
                path.moveTo(s * 0.22f, s * 0.40f);
                path.lineTo(s * 0.34f, s * 0.40f);
                path.lineTo(s * 0.52f, s * 0.24f);
                path.lineTo(s * 0.52f, s * 0.76f);
                path.lineTo(s * 0.34f, s * 0.60f);
                path.lineTo(s * 0.22f, s * 0.60f);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                if (icon == Icon.SOUND_ON) {
                    canvas.drawArc(new RectF(s * 0.46f, s * 0.34f, s * 0.70f, s * 0.66f), -50, 100, false, paint);
                    canvas.drawArc(new RectF(s * 0.46f, s * 0.24f, s * 0.82f, s * 0.76f), -50, 100, false, paint);
                } else {
                    canvas.drawLine(s * 0.62f, s * 0.38f, s * 0.80f, s * 0.62f, paint);
                    canvas.drawLine(s * 0.80f, s * 0.38f, s * 0.62f, s * 0.62f, paint);
                }
                break;
            case REPLAY:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(s * 0.25f, s * 0.25f, s * 0.75f, s * 0.75f), -60, 300, false, paint);
                path.moveTo(s * 0.62f, s * 0.16f);
                path.lineTo(s * 0.80f, s * 0.30f);
                path.lineTo(s * 0.58f, s * 0.38f);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                break;
            case CLOSE:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(s * 0.32f, s * 0.32f, s * 0.68f, s * 0.68f, paint);
                canvas.drawLine(s * 0.68f, s * 0.32f, s * 0.32f, s * 0.68f, paint);
                break;
            case INFO:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(s * 0.5f, s * 0.45f, s * 0.5f, s * 0.74f, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(s * 0.5f, s * 0.29f, s / 16, paint);
                break;
            case SPINNER:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(s * 0.1f, s * 0.1f, s * 0.9f, s * 0.9f), 0, 270, false, paint);
                break;
            case PAUSE:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(s * 0.28f, s * 0.22f, s * 0.42f, s * 0.78f, paint);
                canvas.drawRect(s * 0.58f, s * 0.22f, s * 0.72f, s * 0.78f, paint);
                break;
            case PLAY:
                path.moveTo(s * 0.32f, s * 0.22f);
                path.lineTo(s * 0.78f, s * 0.50f);
                path.lineTo(s * 0.32f, s * 0.78f);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                break;
        }
        return bitmap;
    }

    /**
     * Reads an ARGB hex color such as "FF000000" (a leading '#' is allowed); anything unreadable
     * gives transparent.
     */
    static int parseColor(String color) {
        if (color == null) {
            return Color.TRANSPARENT;
        }
        try {
            String hex = color.startsWith("#") ? color.substring(1) : color;
            long value = Long.parseLong(hex, 16);
            return hex.length() <= 6 ? (int) (0xff000000L | value) : (int) value;
        } catch (NumberFormatException e) {
            return Color.TRANSPARENT;
        }
    }

    static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Detaches a view that is done with; an image view also lets go of its bitmap.
     */
    static void recycle(View view) {
        if (view == null) {
            return;
        }
        stopAnimation(view);
        detach(view);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    static void clear(ViewGroup container) {
        container.removeAllViews();
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static void stopAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * A 200 ms fade-in.
     */
    static Animation showAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        return animation;
    }

    /**
     * A 200 ms grow from the centre, for an end card opening.
     */
    static Animation openAnimation() {
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        return animation;
    }

    /**
     * Whether the view is attached, shown and has any part inside the screen.
     */
    static boolean isOnScreen(Context context, View view) {
        if (view.getWindowToken() == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect);
    }

    /**
     * The area, in pixels, of the part of the view that is visible on screen.
     */
    static double visibleArea(View view) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return 0.0;
        }
        return (double) rect.width() * rect.height();
    }

    /**
     * The decoded bitmap of a fully cached file, or null.
     */
    static Bitmap loadBitmap(FrequencyCapStore cache, ImageRef imageRef) {
        PartialFile file = cache.getCap(imageRef);
        if (file == null || !file.isComplete()) {
            return null;
        }
        Result<Bitmap> result = BitmapLoader.load(file);
        return result.isSuccess ? result.value : null;
    }

    /**
     * An image view showing a fully cached image, or null when it is not there yet.
     */
    static ImageView createImageView(Context context, FrequencyCapStore cache, ImageRef imageRef) {
        Bitmap bitmap = loadBitmap(cache, imageRef);
        if (bitmap == null) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }

    static TextView createTextView(Context context, String text, int fontSize, String color, int gravity,
                                   boolean bold, boolean noPadding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        view.setTextColor(parseColor(color));
        view.setGravity(gravity);
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setIncludeFontPadding(!noPadding);
        return view;
    }

    /**
     * The size unit for the icon and countdown over a creative: an eighth of its shorter side.
     */
    static int computeUnit(int width, int height) {
        return Math.max(1, Math.min(width, height) / 8);
    }

    /**
     * Params for the slot-th square of unit pixels in a corner of an area; later slots move
     * inwards along the top or bottom edge.
     */
    static FrameLayout.LayoutParams cornerLayout(AdMarkup.AdBlock.Corner corner, int unit, int slot, int areaWidth,
                                                 int areaHeight) {
        return cornerParamsInArea(corner, unit / 4 + slot * unit, unit / 4, unit, unit, areaWidth, areaHeight);
    }

    /**
     * The ad's small icon, shown in a corner of the creative.
     */
    static ImageView createIcon(Context context) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(infoIcon);
        return view;
    }

    /**
     * The text that shows the seconds left, sized for a creative of width x height.
     */
    static TextView createCountdown(Context context, int width, int height) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1, Math.min(width, height) / 12));
        return view;
    }

    /**
     * The replay button: starts the ad again from the beginning, with a replay beacon.
     */
    static View createTopLeftButton(Context context, final OverlayAdView view, final AdController controller) {
        ImageView button = new ImageView(context);
        button.setImageBitmap(replayIcon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    controller.replay(view.getPlaybackPosition(), true);
                } catch (Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        return button;
    }

    /**
     * The close button.
     */
    static View createTopRightButton(Context context, final OverlayAdView view, final AdController controller) {
        ImageView button = new ImageView(context);
        button.setImageBitmap(closeIcon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    controller.close(view.getPlaybackPosition());
                } catch (Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        return button;
    }

    /**
     * A frame holding the sound toggle.
     */
    static FrameLayout createBottomRightButton(Context context, AdController controller) {
        FrameLayout frame = new FrameLayout(context);
        attachClickListener(context, frame, controller);
        return frame;
    }

    /**
     * Puts the sound toggle for the controller's current sound state into frame; a tap switches the
     * sound and the icon.
     */
    static void attachClickListener(Context context, FrameLayout frame, final AdController controller) {
        frame.removeAllViews();
        ImageView toggle = new ImageView(context);
        toggle.setImageBitmap(controller.soundEnabled.get() ? soundOnIcon : soundOffIcon);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    controller.setSound(!controller.soundEnabled.get());
                } catch (Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        frame.addView(toggle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Params for a button in a corner of an areaWidth x areaHeight area: offset pixels in from the
     * side edge and top pixels in from the top or bottom edge. The button is a fifth of the
     * area's shorter side.
     */
    static FrameLayout.LayoutParams cornerParamsInArea(AdMarkup.AdBlock.Corner corner, int offset, int top,
                                                       int areaWidth, int areaHeight) {
        int size = Math.max(1, Math.min(areaWidth, areaHeight) / 5);
        return cornerParamsInArea(corner, offset, top, size, size, areaWidth, areaHeight);
    }

    /**
     * Like cornerParamsInArea, for an area of the given size with no top inset.
     */
    static FrameLayout.LayoutParams cornerParams(AdMarkup.AdBlock.Corner corner, int offset, int areaWidth,
                                                 int areaHeight) {
        return cornerParamsInArea(corner, offset, 0, areaWidth, areaHeight);
    }

    private static FrameLayout.LayoutParams cornerParamsInArea(AdMarkup.AdBlock.Corner corner, int offset, int top,
                                                               int width, int height, int areaWidth, int areaHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        boolean left = corner == AdMarkup.AdBlock.Corner.TOP_LEFT || corner == AdMarkup.AdBlock.Corner.BOTTOM_LEFT;
        boolean bottom = corner == AdMarkup.AdBlock.Corner.BOTTOM_LEFT || corner == AdMarkup.AdBlock.Corner.BOTTOM_RIGHT;
        params.leftMargin = left ? offset : Math.max(0, areaWidth - offset - width);
        params.topMargin = bottom ? Math.max(0, areaHeight - top - height) : top;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }
}
