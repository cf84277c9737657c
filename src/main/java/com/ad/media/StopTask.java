package com.ad.media;

/**
 * Stops and releases the audio track and then the decoder, nulling each one. Either may already be
 * missing. Once the codec is null, dequeue and drain tasks stop, and onDone runs last.
 */
final class StopTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    if (newState.audioTrack != null) {

      newState.audioTrack.stop();
      newState.audioTrack.release();
      newState.audioTrack = null;
    }

    if (newState.codec != null) {

      newState.codec.stop();
      newState.codec.release();
      newState.codec = null;
    }

    onDone.run();
  }

  final AudioPlayer audioPlayer;
  final Runnable onDone;

  StopTask(AudioPlayer audioPlayer, Runnable onDone) {
    this.audioPlayer = audioPlayer;
    this.onDone = onDone;
  }
}
