/*
 * Mutable state shared by the player's dispatched callbacks: the frame animator, the sound flag,
 * the listeners, and the seek and pause flags.
 */
package com.ad.media;

import android.animation.TimeAnimator;

final class PlayerState {
    TimeAnimator animator;
    boolean audioEnabled;
    VideoPlayer.PlayerTag onSeekCompleteListener;
    VideoPlayer.PlayListener onPreparedListener;
    VideoPlayer.CompleteListener onCompletionListener;
    VideoPlayer.ErrorFilter onErrorListener;
    VideoPlayer.StateListener onInfoListener;
    boolean isSeeking = false;
    public boolean isSeekPending = false;
    boolean isPaused;
}
