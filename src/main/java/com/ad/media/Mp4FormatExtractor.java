/*
 * Turns the decoder configuration gathered by Mp4Extractor into Android MediaFormat objects for an
 * AVC video decoder and an AAC audio decoder, building each one once and caching it. Each getter
 * returns null until the movie box has been parsed with a matching track.
 */
package com.ad.media;

import android.annotation.TargetApi;
import android.media.MediaFormat;

@TargetApi(16)
final class Mp4FormatExtractor extends Mp4Extractor implements MediaSource {
  private MediaFormat videoFormat;

  @Override
  public final MediaFormat getVideoFormat() {
    if (videoFormat == null && videoConfig != null) {
      MediaFormat result = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
          videoConfig.width, videoConfig.height);
      // csd-0 and csd-1 carry the SPS and PPS, each with its prefix.
      result.setByteBuffer("csd-0", videoConfig.csd0);
      result.setByteBuffer("csd-1", videoConfig.csd1);
      result.setInteger(MediaFormat.KEY_PROFILE, videoConfig.profile);
      result.setInteger(MediaFormat.KEY_LEVEL, videoConfig.level);
      videoFormat = result;
    }
    return videoFormat;
  }

  private MediaFormat audioFormat;

  @Override
  public final MediaFormat getAudioFormat() {
    if (audioFormat == null && audioConfig != null) {
      // Here the chunk's offset and length fields hold the sample rate and the channel count.
      MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
          audioConfig.offset, audioConfig.length);
      format.setByteBuffer("csd-0", audioConfig.data);
      audioFormat = format;
    }
    return audioFormat;
  }

  Mp4FormatExtractor(ContentSource sampleReader) {
    super(sampleReader, new LogForwarder());
  }
}
