package com.ad.media;

import com.ad.media.playback.callback.CompletionCallback;

final class SeekReadCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final CompletionCallback completion;
    final long position;

    @Override
    public final void accept(ResultHolder extractorResult) {
        // The completion always fires. It fires right away when no source is open.
        if (extractorResult.result == null) {
            this.completion.onComplete();
        } else {
            extractorResult.result.seekAndRead(this.position, this.completion);
        }
    }

    SeekReadCallback(CodecExtractor codecExtractor2, CompletionCallback completion2, long position2) {
        this.codecExtractor = codecExtractor2;
        this.completion = completion2;
        this.position = position2;
    }
}
