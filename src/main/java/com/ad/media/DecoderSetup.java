/*
 * Creates a video decoder for the MIME type in the given format, configures it to render onto the
 * surface, starts it and stores it in the SampleQueue. A failure in creation, or in configure and
 * start, is wrapped in a ParseException with its own error code and passed to onError, and onReady
 * then does not run.
 */
package com.ad.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

import java.io.IOException;

final class DecoderSetup implements Callback {
    final VideoDecoder owner;
    final MediaFormat format;
    final Callback onError;
    final Surface surface;
    final Runnable onReady;

    @Override
    public final void accept(Object obj) {
        SampleQueue sampleQueue = (SampleQueue) obj;
        try {
            sampleQueue.codec = MediaCodec.createDecoderByType(this.format.getString("mime"));
        } catch (IOException e) {
            this.onError.accept(new ParseException(ErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED, "MediaCodec.createDecoderByType() failed for video", e));
            return;
        }
        try {
            // A null crypto object and flags 0 configure the codec as a plain decoder.
            sampleQueue.codec.configure(this.format, this.surface, null, 0);
            sampleQueue.codec.start();
        } catch (Exception e) {
            this.onError.accept(new ParseException(ErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CONFIGURE_FAILED, "Cannot configure VideoDecoder " + this.surface, e));
            return;
        }
        this.onReady.run();
    }

    DecoderSetup(VideoDecoder videoDecoder, MediaFormat mediaFormat, Callback onError, Surface surface, Runnable onReady) {
        this.owner = videoDecoder;
        this.format = mediaFormat;
        this.onError = onError;
        this.surface = surface;
        this.onReady = onReady;
    }
}
