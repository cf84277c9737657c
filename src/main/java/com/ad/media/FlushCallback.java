package com.ad.media;

import com.ad.media.playback.codec.buffer.MediaBuffer;

final class FlushCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final MediaBuffer buffer;

    @Override
    public final void accept(ResultHolder holder) {
        // With no open source the buffer is ignored and no error is reported.
        if (holder.result != null) {
            holder.result.flushBuffer(this.buffer, this.codecExtractor.mode);
        }
    }

    FlushCallback(CodecExtractor codecExtractor2, MediaBuffer buffer2) {
        this.codecExtractor = codecExtractor2;
        this.buffer = buffer2;
    }
}
