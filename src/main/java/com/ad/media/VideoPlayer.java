/*
 * Contract for a video player that renders a PartialFile onto a Surface. setDisplay binds the file
 * and the surface and may throw ParseException; play, stop and release drive playback, while the
 * duration, position and isPlaying queries report on it. Callers register listeners for
 * preparation, start and stop, completion and errors, and runAt schedules a Runnable for a given
 * playback position.
 */
package com.ad.media;

import android.view.Surface;

import com.ads.playback.PartialFile;
import com.ad.media.playback.error.ParseException;

interface VideoPlayer {
    void setDisplay(PartialFile videoFile, Surface surface) throws ParseException;
    int getDuration();
    int getCurrentPosition();

    void play();
    void stop();
    void release();
    boolean isPlaying();

    void setCompleteListener(CompleteListener onCompleteListener);

    void setErrorFilter(ErrorFilter onErrorFilter);

    void setStateListener(StateListener onStateChangedListener);

    void setPlayListener(PlayListener onPlayListener);

    void setSoundOn(boolean soundOn);

    void setPlayerTag(PlayerTag playerTag);

    void runAt(int position, Runnable runnable);

    interface ErrorFilter {
        boolean filter(VideoPlayer player, ParseException error);
    }

    interface StateListener {
        void onStarted(VideoPlayer vp);

        void onStopped();
    }

    /**
     * Marker interface with no methods, passed to setPlayerTag.
     */
    interface PlayerTag {
    }

    interface CompleteListener {
        void onComplete();
    }

    interface PlayListener {
        void onPrepared(VideoPlayer vp);
    }
}
