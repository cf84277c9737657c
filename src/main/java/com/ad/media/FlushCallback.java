package com.ad.media;

import com.ad.media.playback.extractor.sample.SampleCallback;

final class FlushCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final SampleCallback sink;

    @Override
    public final void accept(ResultHolder holder) {
        // With no open source the sink is ignored and no error is reported.
        if (holder.result != null) {
            holder.result.flushBuffer(this.sink, this.codecExtractor.mode);
        }
    }

    FlushCallback(CodecExtractor codecExtractor, SampleCallback sink) {
        this.codecExtractor = codecExtractor;
        this.sink = sink;
    }
}
