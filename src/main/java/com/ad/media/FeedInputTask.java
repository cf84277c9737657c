package com.ad.media;

import com.ad.media.playback.stream.input.InputChunk;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class FeedInputTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    Callback next;

    // After a flush or release the buffer index is stale, so the chunk is dropped and the outer
    // callback runs instead.
    if (newState.codec == null ||
        newState.bufferCount != listener.sequence) {

      next = listener.dequeueTask.callback;
    } else {

      ByteBuffer buffer = newState.codec.getInputBuffers()[listener.inputIndex];
      ((Buffer) buffer).rewind();
      buffer.put(chunk.data, chunk.offset, chunk.size);
      ((Buffer) buffer).rewind();
      newState.codec.queueInputBuffer(
          listener.inputIndex, 0, chunk.size, chunk.timestampUs, chunk.flags);

      next = listener.next;
    }

    next.accept(newState);
  }

  final InputBufferListener listener;
  final InputChunk chunk;

  FeedInputTask(InputBufferListener listener, InputChunk chunk) {
    this.listener = listener;
    this.chunk = chunk;
  }
}
