/*
 * Drives the output side of decoding. It lazily creates an AudioTrack from the codec's output
 * format and pulls at most one decoded buffer per run into that track. It then schedules another
 * run of itself through the audio player. Each new round goes through enqueueOp, so free input
 * buffers are filled before the next drain. The loop ends when the codec is gone, when a
 * drain-only run finds no track, or when the end of the stream is reached and cleanup releases
 * both the track and the codec.
 */
package com.ad.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class DrainOutputTask implements Callback<MediaPlayerState> {

  @Override
  public final void accept(MediaPlayerState newState) {

    // With no codec the loop stops here and no further run is scheduled.
    if (newState.codec != null) {

      boolean needResubmit = false;
      if (newState.audioTrack == null) {

        // A drain-only run never builds a track. After a flush has released the track, the loop
        // therefore ends here until DrainTrigger starts a new one.
        if (drainOnly) {
          return;
        } else {

          // initialize audioTrack
          needResubmit = true;
          if (newState.audioTrack != null) {
            newState.audioTrack.stop();
            newState.audioTrack.release();
            newState.audioTrack = null;
          }
          MediaFormat outputFormat =  newState.codec.getOutputFormat();
          // The PCM encoding key is read only on API 24 and later. Older devices assume 16-bit
          // PCM.
          int audioFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
              ? outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
              : AudioFormat.ENCODING_PCM_16BIT;
          int channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
          // Any channel count other than 1 or 2 keeps the mono layout. For example, 6 channels
          // gives CHANNEL_OUT_MONO.
          int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
          switch (channelCount) {
            case 1:
              channelConfig = AudioFormat.CHANNEL_OUT_MONO;
              break;
            case 2:
              channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
              break;
          }
          int sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
          // The smallest buffer the platform allows for these parameters is used as the track's
          // buffer size.
          int bufferSize = AudioTrack.getMinBufferSize(
              sampleRate,
              channelConfig,
              audioFormat);
          newState.audioTrack = new AudioTrack(
              AudioManager.STREAM_MUSIC,
              sampleRate,
              channelConfig,
              audioFormat,
              bufferSize,
              AudioTrack.MODE_STREAM);
          newState.audioTrack.play();
        }
      }

      // Releases the track and then the codec and nulls both. Later runs and DequeueInputTask then
      // find no codec and stop.
      final Callback<MediaPlayerState> cleanup = new Callback<MediaPlayerState>() {
        @Override
        public final void accept(MediaPlayerState newState) {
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
        }
      };

      MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
      // A timeout of 0 returns at once, either with a buffer index or with one of the INFO codes
      // handled below.
      int outputIndex = newState.codec.dequeueOutputBuffer(bufferInfo, 0);
      switch (outputIndex) {
        case MediaCodec.INFO_TRY_AGAIN_LATER: {

          // released is set by EndOfStreamTask. Once no more output is waiting after that,
          // playback is finished.
          if (newState.released) {

            cleanup.accept(newState);
            return;
          }
          break;
        }
        // Nothing is cached to refresh, because the output buffers are fetched again for every
        // write.
        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {

          break;
        }
        // A new output format rebuilds the track with the new rate, channel layout and encoding.
        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {

          // initialize audioTrack
          needResubmit = true;
          if (newState.audioTrack != null) {
            newState.audioTrack.stop();
            newState.audioTrack.release();
            newState.audioTrack = null;
          }
          MediaFormat outputFormat =  newState.codec.getOutputFormat();
          int audioFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
              ? outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
              : AudioFormat.ENCODING_PCM_16BIT;
          int channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
          int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
          switch (channelCount) {
            case 1:
              channelConfig = AudioFormat.CHANNEL_OUT_MONO;
              break;
            case 2:
              channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
              break;
          }
          int sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
          int bufferSize = AudioTrack.getMinBufferSize(
              sampleRate,
              channelConfig,
              audioFormat);
          newState.audioTrack = new AudioTrack(
              AudioManager.STREAM_MUSIC,
              sampleRate,
              channelConfig,
              audioFormat,
              bufferSize,
              AudioTrack.MODE_STREAM);
          newState.audioTrack.play();
          break;
        }
        default: {

          // only a valid buffer index is written to the audio track
          if (outputIndex >= 0 && newState.audioTrack != null) {

            // A valid index that carries no data is treated as the end of output, and everything
            // is released.
            if (bufferInfo.size <= 0) {
              cleanup.accept(newState);
              return;
            }
            // The bytes at offset through offset plus size are copied out, written to the playing
            // track, and the buffer is returned to the codec without rendering.
            ByteBuffer outputBuffer = newState.codec.getOutputBuffers()[outputIndex];
            ((Buffer) outputBuffer).position(bufferInfo.offset);
            byte[] chunk = new byte[bufferInfo.size];
            outputBuffer.get(chunk, 0, bufferInfo.size);
            newState.audioTrack.write(chunk, 0, bufferInfo.size);
            newState.codec.releaseOutputBuffer(outputIndex, false);
          }
          break;
        }
      }

      // Once any run has built a track, every later run is drain-only.
      boolean nextDrainOnly = drainOnly || needResubmit;

      Callback<MediaPlayerState> prev = new Callback() {
        @Override
        public void accept(Object obj) {

          // The next run goes through enqueueOp, so pending input is queued before output is
          // drained again.
          audioPlayer.enqueueOp(new DrainOutputTask(audioPlayer, nextDrainOnly));
        }
      };
      audioPlayer.onResult(prev);
    }
  }

  final AudioPlayer audioPlayer;
  final boolean drainOnly;

  DrainOutputTask(AudioPlayer audioPlayer, boolean drainOnly) {
    this.audioPlayer = audioPlayer;
    this.drainOnly = drainOnly;
  }
}
