/*
 * Renders a MediaPlayer's video onto a SurfaceView, scaling the video to fill the view, and relays
 * surface and playback events to a PlaybackCallback. The surface callback gives the player the
 * display when the surface is created and removes it when the surface is destroyed, while
 * setMediaPlayer swaps players and wires the completion and error listeners. An integer state
 * tracks the player: 0 none, 2 attached, 3 started, 4 paused, 5 completed, -1 error. start,
 * pausePlayback and seekToStart call the player directly, so a player must be set first.
 */
package com.amoad;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class VideoSurfaceView extends SurfaceView {

    private static final String logTag = "ao";

    interface PlaybackCallback {

        void onReady();

        void onSurfaceDestroyed();

        void onPlaybackCompleted();

        void onPlaybackError();

    }


    private int state = 0;
    private boolean muted;
    private SurfaceHolder surfaceHolder;
    private int videoWidth;
    private int videoHeight;
    MediaPlayer player;
    /**
     * Volume used when not muted; a change takes effect only on the next applyVolume call.
     */
    float volume;
    PlaybackCallback callback;

    VideoSurfaceView(Context context) {
        super(context);

        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
        }
    }

    final void start() {
        player.start();
        setState(3);
    }

    final void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (videoWidth != 0 && videoHeight != 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    final void setMediaPlayer(MediaPlayer mediaPlayer) {
        // A null argument detaches the current player; passing the player that is already attached
        // does nothing.
        if (mediaPlayer == null || !mediaPlayer.equals(player)) {

            if (player != null) {
                int oldState = state;
                setState(0);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setDisplay(null);
                // Only a player that reached state 3 or beyond is paused before it is released.
                if (oldState >= 3) {
                    player.pause();
                }
                player = null;
            }

            if (mediaPlayer != null) {
                player = mediaPlayer;
                player.setOnCompletionListener(completionListener);
                player.setOnErrorListener(errorListener);
                // surfaceHolder may still be null here; in that case surfaceCreated sets the
                // display later.
                player.setDisplay(surfaceHolder);
                setState(2);

                setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            }
        }
    }

    final void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    final void pausePlayback() {
        // A player at state 2 or below is started first, so the pause that follows acts on a
        // started player.
        if (state <= 2) {
            player.start();
        }
        player.pause();
        setState(4);
    }

    final void seekToStart() {
        player.seekTo(0);
    }

    final void applyVolume() {
        if (player != null) {
            float volume = muted ? 0 : this.volume;
            player.setVolume(volume, volume);
        }
    }

    final long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    final long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    final boolean isPlaying() {
        // True for every state except 0 and -1, so paused and completed players also count.
        return player != null && state != -1 && state != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // scale so the video fills the view, cropping the overflowing side
        if (videoWidth > 0 && videoHeight > 0) {

            // Compares aspect ratios by cross-multiplying; for a 1920x1080 video in a 1000x1000
            // view, 1920000 is not below 1080000, so width becomes 1920*1000/1080 = 1777 and the
            // sides are cropped.
            if (videoWidth * height < videoHeight * width) {
                height = videoHeight * width / videoWidth;
            } else {
                width = videoWidth * height / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public final void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept so that a player attached later can be given this surface.
            surfaceHolder = holder;
            if (player != null) {
                player.setDisplay(holder);
            }

            if (callback != null) {
                callback.onReady();
            }
        }

        public final void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            if (player != null) {
                player.setDisplay(null);
            }

            if (callback != null) {
                callback.onSurfaceDestroyed();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public final void onCompletion(MediaPlayer mp) {
            setState(5);
            if (callback != null) {
                callback.onPlaybackCompleted();
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            setState(-1);
            if (callback != null) {
                callback.onPlaybackError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

}
