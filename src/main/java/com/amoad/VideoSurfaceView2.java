/*
 * SurfaceView that drives a MediaPlayer set from outside. It plays only while the surface exists,
 * the user is present, the view is visible and at least half of it is on screen, and it pauses
 * otherwise. Every event (surface creation or loss, screen broadcasts, visibility, viewability,
 * completion, detach) updates a flag and calls updatePlayback, which recomputes the action from
 * those flags. State changes go to stateListener on the main thread as 1 for playing, 2 for paused
 * and 3 for ended. mediaPlayer must be assigned before the surface is created, and
 * setRequestedState must be given a value other than 0 or -1 before updatePlayback does anything.
 */
package com.amoad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class VideoSurfaceView2 extends SurfaceView {
    private static final String TAG = "bg";
    boolean completed;
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        public final void onCompletion(MediaPlayer mediaplayer)
        {
            // Nothing in this class resets completed, so later updates keep the player paused at
            // the end.
            completed = true;
            updatePlayback();
        }
    };
    private boolean contentVisible;
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
        {
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener. A requested state of -1 then makes every later updatePlayback
            // return early.
            completed = true;
            setPlaybackState(3);
            setRequestedState(-1);
            return true;
        }
    };
    MediaPlayer mediaPlayer;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        public final void onReceive(Context context, Intent intent)
        {
            // USER_PRESENT means unlocked, so turning the screen on while it is still locked does
            // not resume playback.
            if("android.intent.action.USER_PRESENT".equals(intent.getAction()))
            {
                screenOn = true;
                updatePlayback();
            } else
            if("android.intent.action.SCREEN_OFF".equals(intent.getAction()))
            {
                screenOn = false;
                updatePlayback();
                return;
            }
        }
    };
    private boolean screenOn;
    private ViewabilityMonitor.ViewabilityListener visibilityListener = new ViewabilityMonitor.ViewabilityListener() {

        @Override
        public final void onViewabilityChecked(View view, float visibleRatio)
        {
            // Only crossings of the 0.5 threshold trigger an update: ratios 0.4, 0.6, 0.7 update
            // once, at 0.6.
            if(!mostlyVisible && visibleRatio >= 0.5F)
            {
                mostlyVisible = true;
                updatePlayback();
            } else
            if(mostlyVisible && visibleRatio < 0.5F)
            {
                mostlyVisible = false;
                updatePlayback();
                return;
            }
        }
    };
    private boolean mostlyVisible;
    MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {

        public final void onSeekComplete(MediaPlayer mediaplayer)
        {
            seeking = false;
        }
    };
    boolean seeking;
    private int videoHeight;
    private int videoWidth;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
        {
        }

        public final void surfaceCreated(SurfaceHolder surfaceholder)
        {
            mediaPlayer.setDisplay(surfaceholder);
            surfaceHolder = surfaceholder;
            // A new surface sets seeking, so the update below seeks back to 0.
            seeking = true;
            updatePlayback();
        }

        public final void surfaceDestroyed(SurfaceHolder surfaceholder)
        {
            mediaPlayer.setDisplay(null);
            surfaceHolder = null;
            updatePlayback();
        }
    };
    private int playbackState;
    private int requestedState;
    SurfaceHolder surfaceHolder;
    private boolean visible;
    PlaybackStateListener stateListener;

    VideoSurfaceView2(Context context)
    {
        super(context);
        playbackState = 0;
        requestedState = 0;
        getHolder().addCallback(surfaceCallback);
        // Needed for MediaPlayer output on older Android versions.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private boolean canPlay()
    {
        // requestedState starts at 0, and -1 is set after an error.
        return mediaPlayer != null && requestedState != -1 && requestedState != 0;
    }

    final void updatePlayback()
    {
        if(!canPlay())
            return;
        if(completed)
        {
            mediaPlayer.pause();
            setPlaybackState(3);
            setRequestedState(5);
        } else
        if(surfaceHolder == null || !screenOn || !visible || !mostlyVisible)
        {
            // When the requested state is 2, start is called just before pause, so the player
            // passes through started.
            if(requestedState == 2)
                mediaPlayer.start();
            mediaPlayer.pause();
            setPlaybackState(2);
            setRequestedState(4);
        } else
        {
            mediaPlayer.start();
            setPlaybackState(1);
            setRequestedState(3);
        }
        // Runs after start or pause: completion seeks to the duration, and a pending seek goes to
        // 0. While seeking stays true, each update seeks to 0 again until onSeekComplete clears
        // it.
        if(completed || seeking)
        {
            int position = 0;
            if(completed)
                position = mediaPlayer.getDuration();
            mediaPlayer.seekTo(position);
        }
    }

    final void setRequestedState(int state)
    {
        if(requestedState != state)
            requestedState = state;
    }

    final void setVideoSize(int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
        // A zero dimension leaves the surface buffer size unchanged.
        if(videoWidth != 0 && videoHeight != 0)
            getHolder().setFixedSize(videoWidth, videoHeight);
    }

    final void setMuted(boolean muted)
    {
        float volume = 0.0F;
        if(mediaPlayer == null)
        {
            return;
        } else
        {
            volume = muted ? 0.0F : 1.0F;
            mediaPlayer.setVolume(volume, volume);
            return;
        }
    }

    final void setPlaybackState(final int state)
    {
        if(playbackState != state)
        {
            // previous, state and the current listener are captured so the posted call reports
            // this exact transition even if more changes happen before it runs.
            final int previous = playbackState;
            playbackState = state;
            final PlaybackStateListener playbackstatelistener = stateListener;
            if(playbackstatelistener != null)
            {
                TaskRunner.runOnMainThread(getContext(), new Runnable() {

                    public final void run()
                    {
                        playbackstatelistener.onStateChanged(previous, state);
                    }
                });
            }
        }
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ViewabilityMonitor.forView(this).addListener(visibilityListener);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.USER_PRESENT");
        intentfilter.addAction("android.intent.action.SCREEN_OFF");
        getContext().registerReceiver(screenReceiver, intentfilter);
        PowerManager powermanager = (PowerManager)getContext().getSystemService("power");
        boolean interactive;
        // isInteractive exists only from API 20, so older versions use isScreenOn.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            interactive = powermanager.isScreenOn();
        else
            interactive = powermanager.isInteractive();
        // Broadcasts report only changes, so the initial screen state is read here. mostlyVisible
        // stays false until a viewability check reaches 0.5.
        screenOn = interactive;
        visible = getVisibility() == View.VISIBLE;
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ViewabilityMonitor.forView(this).removeListener(visibilityListener);
        getContext().unregisterReceiver(screenReceiver);
        // Marking completed makes this update pause and seek to the end, and playback never
        // resumes afterwards.
        completed = true;
        updatePlayback();
    }

    // Fit the video's aspect ratio into the offered size.
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if(videoWidth > 0 && videoHeight > 0)
        {
            // Compares aspect ratios by cross-multiplying. A 1920x1080 video offered 1080x1080
            // keeps width 1080 and gets height 1080*1080/1920 = 607, with integer division
            // truncating.
            if(videoWidth * height < videoHeight * width)
                width = videoWidth * height / videoHeight;
            else
                height = videoHeight * width / videoWidth;
        }
        setMeasuredDimension(width, height);
    }

    protected void onVisibilityChanged(View view, int visibility)
    {
        // Any value other than VISIBLE pauses playback.
        visible = visibility == View.VISIBLE;
        updatePlayback();
    }

    interface PlaybackStateListener {

        void onStateChanged(int previous, int state);
    }

}
