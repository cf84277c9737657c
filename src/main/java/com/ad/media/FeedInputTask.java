/*
 * Copies one extracted sample into the input buffer that was claimed earlier and queues it to the
 * decoder with the sample's time and flags. It then continues with listener.next, which runs
 * another dequeue for the next free buffer.
 */
package com.ad.media;

import com.ad.media.playback.extractor.sample.Sample;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class FeedInputTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    Callback next;

    // If the codec is gone or a flush happened since the buffer was claimed, the sample is
    // dropped. For example, a buffer claimed at count 3 with the count now at 4 is stale. The
    // dequeue task's callback then runs instead.
    if (newState.codec == null ||
        newState.bufferCount != listener.sequence) {

      next = listener.dequeueTask.callback;
    } else {

      // The buffer is rewound before put so the sample starts at index 0, which matches the offset
      // 0 passed to queueInputBuffer.
      ByteBuffer buffer = newState.codec.getInputBuffers()[listener.inputIndex];
      ((Buffer) buffer).rewind();
      buffer.put(chunk.data, chunk.offset, chunk.length);
      ((Buffer) buffer).rewind();
      newState.codec.queueInputBuffer(
          listener.inputIndex, 0, chunk.length, chunk.timeUs, chunk.flags);

      next = listener.next;
    }

    next.accept(newState);
  }

  final InputBufferListener listener;
  final Sample chunk;

  FeedInputTask(InputBufferListener listener, Sample chunk) {
    this.listener = listener;
    this.chunk = chunk;
  }
}
