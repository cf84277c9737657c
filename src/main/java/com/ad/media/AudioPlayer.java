/*
 * Runs decoder and audio-track work as callbacks against one MediaPlayerState, which is created
 * here and handed to the dispatcher base class. The tasks in this package reach that state through
 * this object. A decode round goes through enqueueOp. flushThen jumps the queue to reset playback.
 */
package com.ad.media;

import android.annotation.TargetApi;

@TargetApi(16)
class AudioPlayer extends HandlerDispatcher<MediaPlayerState> {

  final CodecExtractor taskQueue;

  AudioPlayer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, CodecExtractor taskQueue) {
    super("com.example.ad.MediaCodecAudio", new MediaPlayerState(), uncaughtExceptionHandler);

    this.taskQueue = taskQueue;
  }

  /**
   * The posted callback stops and releases the track and flushes the codec. Raising bufferCount
   * makes any sample reserved before the flush stale, so FeedInputTask drops it. The continuation
   * then runs inside that same callback.
   */
  final void flushThen(final Runnable continuation) {
    postAtFront(
        new Callback<MediaPlayerState>() {
          @Override
          public void accept(MediaPlayerState newState) {

            if (newState.audioTrack != null) {
              newState.audioTrack.stop();
              newState.audioTrack.release();
              newState.audioTrack = null;
            }

            if (newState.codec != null) {
              newState.codec.flush();
              newState.bufferCount += 1;
            }

            continuation.run();
          }
        });
  }

  /**
   * Wrapping op in a DequeueInputTask means free input buffers are filled first. op itself runs
   * only once none is free or no codec exists.
   */
  final void enqueueOp(final Callback<MediaPlayerState> op) {
    Callback<MediaPlayerState> prev = new DequeueInputTask(this, op);
    onResult(prev);
  }

  static final String TAG = "com.a.a.dp";
}
