package com.ad.media;

import com.ad.media.playback.extractor.sample.SampleCallback;

final class FlushCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final SampleCallback buffer;

    @Override
    public final void accept(ResultHolder holder) {
        // With no open source the buffer is ignored and no error is reported.
        if (holder.result != null) {
            holder.result.flushBuffer(this.buffer, this.codecExtractor.mode);
        }
    }

    FlushCallback(CodecExtractor codecExtractor, SampleCallback buffer) {
        this.codecExtractor = codecExtractor;
        this.buffer = buffer;
    }
}
