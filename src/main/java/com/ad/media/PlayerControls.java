/*
 * Builds the seek-bar control strip shown over the ad: an optional row of left buttons, the
 * current time, a seek bar with range 0 to 100, the total time and an optional row of right
 * buttons, in one horizontal row on a rounded background. The constructor reads duration and
 * position from the controller's video controller once, picks custom or platform icons, and sizes
 * the strip from the screen width. A user drag is reported once, on release, through SeekListener.
 * The owner's updateProgress then reads seekBar, userSeeking, currentTimeView and buttonViews, and
 * asks getIcon for the icon that fits the current playback and sound state.
 */
package com.ad.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ads.media.playback.markup.AdMarkup.InteractionConfig;
import com.ad.media.playback.util.Tuple;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
class PlayerControls extends FrameLayout {

    private static final String TAG = "com.a.a.aj";

    /**
     * Pairs each created button with the config element it came from, so getIcon can pick the
     * right bitmap when the owner refreshes icons.
     */
    final List<Tuple<Object, ImageView>> buttonViews = new ArrayList<>();

    private final Context context;
    private final AdInterstitialController playerController;
    private final Bitmap pauseBitmap;
    private final Bitmap playBitmap;

    private final Bitmap replayBitmap;
    private final Bitmap soundOnBitmap;
    private final Bitmap soundOffBitmap;
    /**
     * Video duration in milliseconds, read at construction; used as the divisor when turning a
     * position into seek-bar progress.
     */
    final int duration;
    /**
     * True from the first user-driven progress change until the thumb is released; while it is
     * set, the owner stops writing playback progress into the bar.
     */
    boolean userSeeking;
    final SeekBar seekBar;
    final TextView currentTimeView;
    /**
     * Fractions handed to the owner for positioning the strip; the constructor rewrites one of
     * them to match the computed bar thickness.
     */
    final InteractionConfig.Margins sizing;

    PlayerControls(
            final Context context,
            final AdInterstitialController playerController,
            final NetworkChecker dimensions,
            final InteractionConfig.SeekBarConfig seekBarConfig,
            final SeekListener listener) {
        super(context);
        this.context = context;
        this.playerController = playerController;
        this.duration = this.playerController.videoController.getDuration();
        final int currentPosition = this.playerController.videoController.getPlaybackPosition();
        final Bitmap soundOffIcon;
        // When visible is set, the custom icon set from AdViewUtils is used; otherwise the
        // platform pause and play drawables and the default replay and sound icons are used.
        if (seekBarConfig.visible) {
            this.pauseBitmap = AdViewUtils.customPauseIcon;
            this.playBitmap = AdViewUtils.customPlayIcon;
            this.replayBitmap = AdViewUtils.customReplayIcon;
            this.soundOnBitmap = AdViewUtils.customSoundOnIcon;
            soundOffIcon = AdViewUtils.customSoundOffIcon;
        } else {
            this.pauseBitmap = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_media_pause);
            this.playBitmap = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_media_play);
            this.replayBitmap = AdViewUtils.replayIcon;
            this.soundOnBitmap = AdViewUtils.soundOnIcon;
            soundOffIcon = AdViewUtils.soundOffIcon;
        }
        this.soundOffBitmap = soundOffIcon;
        this.seekBar = new SeekBar(context);
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last user-chosen progress, kept so the release handler can report it.
            private int progress;

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Programmatic setProgress calls arrive with fromUser false and are ignored,
                    // as are user moves when seeking is disabled.
                    if (seekBarConfig.enabled && fromUser) {
                        PlayerControls.this.userSeeking = true;
                        this.progress = progress;
                    }
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels any running animation on the strip, such as a fade-out, so it stays
                // visible while the user drags. The animation listener is removed first so
                // cancelling cannot trigger its end callback.
                try {
                    final Animation animation = PlayerControls.this.getAnimation();
                    if (animation != null) {
                        animation.setAnimationListener(null);
                        animation.cancel();
                    }
                    PlayerControls.this.clearAnimation();
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                try {
                    // If no enabled user change was recorded, the bar's own progress is reported
                    // with fromUser false; the owner then skips the seek but still handles the
                    // tap-shown controls.
                    final int progress = (PlayerControls.this.userSeeking) ? this.progress : seekBar.getProgress();
                    final boolean wasSeeking = PlayerControls.this.userSeeking;
                    PlayerControls.this.userSeeking = false;
                    listener.onSeekCompleted(seekBar, progress, wasSeeking);
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        // The bar starts at the current position: 10000 ms into a 40000 ms video gives progress
        // 25.
        this.seekBar.setProgress((currentPosition * this.seekBar.getMax()) / this.duration);
        // Starting fractions for the strip's margins; one pair is adjusted below depending on the
        // orientation.
        this.sizing = new InteractionConfig.Margins();
        this.sizing.top = 0.9d;
        this.sizing.right = 0.111d;
        this.sizing.bottom = 0.9d;
        this.sizing.left = 0.0625d;
        final int orientation = dimensions.getOrientation();
        final int screenWidth = dimensions.getScreenWidth();
        dimensions.getScreenHeight();
        // With custom icons the strip is at least one touch target tall; expectedThickness is 10/9
        // of that, e.g. a 48 px target gives 480/9 = 53 px.
        final int defaultInset = seekBarConfig.visible ? dimensions.getTouchTargetSize() : 0;
        final int expectedThickness = defaultInset * 10 / 9;
        final int seekThickness;
        int desiredHeight;
        // In orientation Mode.SINGLE the top/right pair is used, otherwise bottom/left. The
        // thickness is the largest of the drawable's minimum height, screenWidth*0.9*fraction and
        // expectedThickness; e.g. width 1080 gives 1080*0.9*0.111 = 107 px. desiredHeight is a
        // tenth of 0.9*width (97 here) or expectedThickness, whichever is larger.
        if (orientation == Mode.SINGLE) {
            seekThickness = Math.max(Math.max(this.seekBar.getProgressDrawable().getMinimumHeight(),
                    (int) (((double) screenWidth) * this.sizing.top * this.sizing.right.doubleValue())
            ), expectedThickness);
            desiredHeight = Math.max((int) (this.sizing.top * ((double) screenWidth)) / 10, expectedThickness);
            // Stores the fraction that yields seekThickness from the same width, so sizing
            // reflects any increase caused by the drawable minimum or expectedThickness.
            this.sizing.right = ((double) seekThickness) / (((double) screenWidth) * this.sizing.top);
        } else {
            seekThickness = Math.max(Math.max(this.seekBar.getProgressDrawable().getMinimumHeight(),
                    (int) (((double) screenWidth) * this.sizing.bottom * this.sizing.left.doubleValue())
            ), expectedThickness);
            desiredHeight = Math.max((int) (this.sizing.bottom * ((double) screenWidth)) / 10, expectedThickness);
            this.sizing.left = ((double) seekThickness) / (((double) screenWidth) * this.sizing.bottom);
        }
        this.currentTimeView = new TextView(context);
        this.currentTimeView.setText(formatTime(currentPosition));
        this.currentTimeView.setTextColor(Color.WHITE);
        this.currentTimeView.setGravity(Gravity.CENTER);
        this.currentTimeView.setSingleLine(true);
        @SuppressLint("SetTextI18n") final TextView totalTimeView = new TextView(context);
        totalTimeView.setText(formatTime(this.duration));
        totalTimeView.setTextColor(Color.WHITE);
        totalTimeView.setGravity(Gravity.CENTER);
        totalTimeView.setSingleLine(true);
        final LinearLayout leftButtons;

        if (seekBarConfig.leftElements != null && seekBarConfig.leftElements.size() > 0) {
            leftButtons = new LinearLayout(this.context);
            leftButtons.setOrientation(LinearLayout.HORIZONTAL);
            leftButtons.setGravity(Gravity.CENTER_VERTICAL);
            // Left buttons keep config order; an element with no icon or no factory adds nothing
            // to the row.
            for (int i = 0; i < seekBarConfig.leftElements.size(); i++) {
                final InteractionConfig.SeekLeftElement element = seekBarConfig.leftElements.get(i);
                final ImageView buttonView;
                switch (element) {
                    case PAUSE_RESUME:
                        buttonView = createPlayPauseButton();
                        break;
                    case TOGGLE_SOUND:
                        buttonView = createSoundButton();
                        break;
                    default:
                        buttonView = null;
                        break;
                }
                if (buttonView != null) {
                    buttonViews.add(Tuple.of((Object) element, buttonView));
                    // size buttons leaving plenty of spacing.
                    final int buttonSize = desiredHeight * 9 / 10;
                    // Each button is 90% of desiredHeight with 5% margins on every side;
                    // desiredHeight 97 gives 87 px buttons with 4 px margins, 95 px in all, which
                    // fits the row.
                    final int buttonMargins = desiredHeight / 20;
                    final LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(buttonSize, buttonSize);
                    params.setMargins(buttonMargins, buttonMargins, buttonMargins, buttonMargins);
                    leftButtons.addView(buttonView, params);
                }

            }
        } else {
            leftButtons = null;
        }
        final int thumbHeight;
        // getThumb is used only from API 16; on older versions the computed thickness becomes the
        // bar height.
        if (Build.VERSION.SDK_INT >= 16) {
            thumbHeight = this.seekBar.getThumb().getIntrinsicHeight();
        } else {
            thumbHeight = seekThickness;
        }
        final LinearLayout rightButtons;

        if (seekBarConfig.rightElements != null && seekBarConfig.rightElements.size() > 0) {
            rightButtons = new LinearLayout(this.context);
            rightButtons.setOrientation(LinearLayout.HORIZONTAL);
            rightButtons.setGravity(Gravity.CENTER_VERTICAL);
            // Right elements are read from the end of the list while the row fills left to right,
            // so the last configured element ends up leftmost.
            for (int i = seekBarConfig.rightElements.size() - 1; i >= 0; i--) {
                final InteractionConfig.SeekRightElement element = seekBarConfig.rightElements.get(i);
                final ImageView buttonView;
                switch (element) {
                    case PAUSE_RESUME:
                        buttonView = createPlayPauseButton();
                        break;
                    case TOGGLE_SOUND:
                        buttonView = createSoundButton();
                        break;
                    default:
                        buttonView = null;
                        break;
                }
                if (buttonView != null) {
                    buttonViews.add(Tuple.of((Object) element, buttonView));
                    // size buttons leaving plenty of spacing.
                    final int buttonSize = desiredHeight * 9 / 10;
                    final int buttonMargins = desiredHeight / 20;
                    final LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(buttonSize, buttonSize);
                    params.setMargins(buttonMargins, buttonMargins, buttonMargins, buttonMargins);
                    rightButtons.addView(buttonView, params);
                }
            }
        } else {
            rightButtons = null;
        }
        final LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.CENTER);
        if (leftButtons != null) {
            parent.addView(leftButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        parent.addView(currentTimeView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, seekThickness));
        // Weight 1 gives the bar all the width left over after the time labels and button rows.
        parent.addView(seekBar,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thumbHeight, 1.0f));
        parent.addView(totalTimeView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, seekThickness));
        if (rightButtons != null) {
            parent.addView(rightButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        addView(parent, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // The background colour comes from the config's url field, parsed as a colour.
        final int seekBg = AdViewUtils.parseColor(seekBarConfig.url);
        final Drawable backgroundDrawable = AdLayouts.createRoundedBackground(seekBg);
        AdViewUtils.setBackground(this, backgroundDrawable);
    }

    /**
     * Picks the bitmap for a left or right element from live controller state: replay when an end
     * card is showing, else pause while playing, else play; for sound, the on or off icon by the
     * sound flag. An item of any other type, or a constant not listed, gives null.
     */
    final Bitmap getIcon(final Object item) {
        final Bitmap playIcon;
        if (playerController.hasEndCard()) {
            playIcon = replayBitmap;
        } else if (playerController.videoController.isPlaying()) {
            playIcon = pauseBitmap;
        } else {
            playIcon = playBitmap;
        }
        final Bitmap soundIcon;
        if (playerController.mediaPlayer.soundOn.get()) {
            soundIcon = soundOnBitmap;
        } else {
            soundIcon = soundOffBitmap;
        }
        if (item instanceof InteractionConfig.SeekLeftElement) {
            switch ((InteractionConfig.SeekLeftElement) item) {
                case TOGGLE_SOUND:
                    return soundIcon;
                case PAUSE_RESUME:
                    return playIcon;
            }
        }
        if (item instanceof InteractionConfig.SeekRightElement) {
            switch ((InteractionConfig.SeekRightElement) item) {
                case TOGGLE_SOUND:
                    return soundIcon;
                case PAUSE_RESUME:
                    return playIcon;
            }
        }
        return null;
    }

    private ImageView createPlayPauseButton() {
        // Asks with the left-side enum even for right-side buttons; getIcon returns the same icons
        // for both.
        final Bitmap playIcon = getIcon(InteractionConfig.SeekLeftElement.PAUSE_RESUME);
        if (playIcon == null) {
            return null;
        }

        final ImageView buttonView = new ImageView(context);
        buttonView.setImageBitmap(playIcon);
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                try {
                    // With an end card showing, a click replays the video; otherwise it calls
                    // restorePlayback.
                    if (playerController.hasEndCard()) {
                        playerController.replay();
                    } else {
                        playerController.restorePlayback();
                    }
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        return buttonView;
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds and drops leftover milliseconds:
     * 125500 gives 02:05. Minutes do not roll over into hours, so 3723000 gives 62:03.
     */
    static String formatTime(final int millis) {
        final int minutes = millis / 1000 / 60;
        final int seconds = (millis - minutes * 1000 * 60) / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }

    private ImageView createSoundButton() {
        final Bitmap soundIcon = getIcon(InteractionConfig.SeekLeftElement.TOGGLE_SOUND);
        if (soundIcon == null) {
            return null;
        }
        final ImageView soundButtonView = new ImageView(context);
        soundButtonView.setImageBitmap(soundIcon);
        soundButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                try {
                    // Flips the shared sound flag; the icon changes when the owner next refreshes
                    // the icons.
                    playerController.setSoundOn(!playerController.mediaPlayer.soundOn.get());
                } catch (final Throwable t) {
                    Logger.logError(t);
                }
            }
        });
        return soundButtonView;
    }

    /**
     * Called once per release. millis carries seek-bar progress on the 0-to-max scale, not a time,
     * and fromUser tells whether an enabled user change was recorded.
     */
    interface SeekListener {
        void onSeekCompleted(final SeekBar seekBar, final int millis, boolean fromUser);
    }

}
