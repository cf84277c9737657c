/*
 * Creates a MediaCodec decoder for the format's MIME type, configures and starts it, and stores it
 * in the shared player state. Each stage that fails sends a ParseException with its own error code
 * to the callback and ends the task. As a result, onDone runs only when both stages succeed.
 */
package com.ad.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

import java.io.IOException;

final class CreateDecoderTask implements Callback<MediaPlayerState> {

  @Override
  public void accept(MediaPlayerState newState) {

    try {
      // The decoder is stored before configure runs. On a configure failure it is therefore
      // already set in the state.
      newState.codec =
          MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
    } catch (IOException e) {
      callback.accept(
          new ParseException(
              ErrorCode.AUDIO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED,
              "MediaCodec.createDecoderByType() failed for audio",
              e));
      return;
    }

    try {

      // No surface and no crypto are given, and flags 0 configures the codec as a decoder rather
      // than an encoder.
      newState.codec.configure(format, null, null, 0);
      newState.codec.start();
    } catch (Exception e) {
      callback.accept(
          new ParseException(
              ErrorCode.AUDIO_PLAYER_ERROR_MEDIA_CODEC_CONFIGURE_FAILED,
              "Cannot configure AudioDecoder",
              e));
      return;
    }

    onDone.run();
  }

  final AudioPlayer audioPlayer;
  final MediaFormat format;
  final Callback callback;
  final Runnable onDone;

  CreateDecoderTask(AudioPlayer audioPlayer, MediaFormat format, Callback callback, Runnable onDone) {
    this.audioPlayer = audioPlayer;
    this.format = format;
    this.callback = callback;
    this.onDone = onDone;
  }
}
