package com.ad.media;

/**
 * Marks the input as finished, which lets a later DrainOutputTask release everything once output
 * runs dry. It then continues with the dequeue task's callback.
 */
final class EndOfStreamTask implements Callback<MediaPlayerState> {

  @Override
  public final void accept(MediaPlayerState newState) {

    newState.released = true;

    listener.dequeueTask.callback.accept(newState);
  }

  final InputBufferListener listener;

  EndOfStreamTask(InputBufferListener listener) {

    this.listener = listener;
  }
}
