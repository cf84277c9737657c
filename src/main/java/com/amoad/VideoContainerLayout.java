/*
 * Stacks a video surface and a sound toggle at the top-left and links them. The toggle mutes or
 * unmutes the video. Playback state changes from the video set the toggle's initial sound state,
 * hide the toggle at state 3 and notify the completion listener.
 */
package com.amoad;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

final class VideoContainerLayout extends RelativeLayout {
    private static final String TAG = "bh";
    SoundToggleView controls;
    private SoundToggleView.SoundStateListener controlsListener = new SoundToggleView.SoundStateListener() {

        @Override
        public final void onSoundStateChanged(boolean soundOn)
        {
            // setMuted does nothing until the video view has a MediaPlayer.
            videoView.setMuted(!soundOn);
        }
    };
    CompletionListener listener;
    private VideoSurfaceView2.PlaybackStateListener playbackListener = new VideoSurfaceView2.PlaybackStateListener() {

        @Override
        public final void onStateChanged(int previous, int state)
        {
            // A previous state of 0 is the view's starting state, so this runs on the first
            // reported transition only.
            if(previous == 0)
            {
                AudioManager audiomanager = (AudioManager)getContext().getSystemService("audio");
                // Sound starts on unless other music is already playing.
                controls.setSoundOn(!audiomanager.isMusicActive());
            }
            // State 3 is set when playback completes or fails.
            if(state == 3 && listener != null)
                listener.onCompleted();
            int visibility = View.VISIBLE;
            // Once finished, the toggle hides but keeps its layout space.
            if(state == 3)
                visibility = View.INVISIBLE;
            controls.setVisibility(visibility);
        }
    };
    VideoSurfaceView2 videoView;

    VideoContainerLayout(Context context)
    {
        super(context);
        videoView = new VideoSurfaceView2(context);
        videoView.stateListener = playbackListener;
        addView(videoView);
        controls = new SoundToggleView(context);
        controls.soundStateListener = controlsListener;
        controls.setSoundOn(true);
        addView(controls);
    }

    public final void getControlsHitRect(Rect rect)
    {
        // getHitRect gives the toggle's bounds in this layout's coordinates.
        controls.getHitRect(rect);
    }

    final protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Both children are pinned at the top-left, so the toggle overlays the video's corner.
        videoView.layout(0, 0, videoView.getMeasuredWidth(), videoView.getMeasuredHeight());
        controls.layout(0, 0, controls.getMeasuredWidth(), controls.getMeasuredHeight());
    }

    final protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        videoView.measure(widthMeasureSpec, heightMeasureSpec);
        controls.measure(widthMeasureSpec, heightMeasureSpec);
        // The container takes the video's size; the toggle may overflow it, since it gets the same
        // specs.
        setMeasuredDimension(videoView.getMeasuredWidth(), videoView.getMeasuredHeight());
    }

    interface CompletionListener
    {

        void onCompleted();
    }

}
