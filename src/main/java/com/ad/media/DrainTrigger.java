package com.ad.media;

/**
 * Starts a new drain loop only when a codec exists but has no track. The first run is not
 * drain-only, so it can build the track.
 */
final class DrainTrigger implements Callback<MediaPlayerState> {

  @Override
  public final void accept(MediaPlayerState newState) {

    if (newState.codec != null) {
      if (newState.audioTrack == null) {

        audioPlayer.enqueueOp(new DrainOutputTask(audioPlayer, false));
      }
    }
  }

  final AudioPlayer audioPlayer;

  DrainTrigger(AudioPlayer audioPlayer) {
    this.audioPlayer = audioPlayer;
  }
}
