/*
 * Receives the extractor's answer for one claimed input buffer. It posts the matching work to the
 * audio player: a FeedInputTask for a sample, or an EndOfStreamTask when the stream ends.
 */
package com.ad.media;

import com.ad.media.playback.extractor.sample.SampleCallback;
import com.ad.media.playback.extractor.sample.Sample;

final class InputBufferListener implements SampleCallback {

  @Override
  public final void onEndOfStream() {

    Callback<MediaPlayerState> op = new EndOfStreamTask(this);
    dequeueTask.audioPlayer.onResult(op);
  }

  @Override
  public final void onSample(Sample inputChunk) {

    Callback<MediaPlayerState> op = new FeedInputTask(this, inputChunk);
    dequeueTask.audioPlayer.onResult(op);
  }

  final DequeueInputTask dequeueTask;
  /**
   * This is the bufferCount seen when the buffer was claimed. FeedInputTask compares it with the
   * current count to detect a flush in between.
   */
  final int sequence;
  final int inputIndex;
  final Callback next;

  InputBufferListener(DequeueInputTask dequeueTask, int sequence, int inputIndex, Callback next) {
    this.dequeueTask = dequeueTask;
    this.sequence = sequence;
    this.inputIndex = inputIndex;
    this.next = next;
  }
}
