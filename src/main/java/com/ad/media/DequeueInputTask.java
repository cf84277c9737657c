/*
 * Tries to claim one free decoder input buffer without waiting. If there is no codec, or no buffer
 * is free, the state goes straight to the callback. Otherwise the extractor is asked for a sample
 * to fill the claimed buffer.
 */
package com.ad.media;

final class DequeueInputTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    int inputIndex;
    int bufferCount;
    if (newState.codec != null) {

      // A timeout of 0 polls, and -1 means no input buffer is free right now.
      inputIndex = newState.codec.dequeueInputBuffer(0);
      // Keeping the count seen at this moment lets FeedInputTask notice a flush that happens
      // before the sample arrives.
      bufferCount = newState.bufferCount;
    } else {

      inputIndex = -1;
      bufferCount = -1;
    }

    if (inputIndex == -1) {

      callback.accept(newState);
      return;
    }

    // after the input is queued, this task runs again to fill the next input buffer
    InputBufferListener listener =
        new InputBufferListener(this, bufferCount, inputIndex, this);

    CodecExtractor extractor = audioPlayer.taskQueue;
    // The listener passes this task as next, so each filled buffer leads to another dequeue, until
    // none is free.
    extractor.onResult(new FlushCallback(extractor, listener));
  }

  final AudioPlayer audioPlayer;
  final Callback<MediaPlayerState> callback;

  DequeueInputTask(
      AudioPlayer audioPlayer,
      Callback<MediaPlayerState> callback) {
    this.audioPlayer = audioPlayer;
    this.callback = callback;
  }
}
