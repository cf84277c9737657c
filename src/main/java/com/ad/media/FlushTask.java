package com.ad.media;

final class FlushTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    // Bumping bufferCount marks input listeners created before this flush as stale.
    if (newState.codec != null) {

      newState.codec.flush();
      newState.bufferCount += 1;
    }

    onDone.run();
  }

  final AudioPlayer audioPlayer;
  final Runnable onDone;

  FlushTask(AudioPlayer audioPlayer, Runnable onDone) {
    this.audioPlayer = audioPlayer;
    this.onDone = onDone;
  }
}
