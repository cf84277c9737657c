package com.ad.media;

/**
 * Ignores the shared player state and only runs onDone, so a plain Runnable can be queued as a
 * player callback.
 */
final class RunTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    onDone.run();
  }

  final AudioPlayer audioPlayer;
  final Runnable onDone;

  RunTask(AudioPlayer audioPlayer, Runnable onDone) {
    this.audioPlayer = audioPlayer;
    this.onDone = onDone;
  }
}
