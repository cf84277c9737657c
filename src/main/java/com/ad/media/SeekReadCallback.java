/*
 * Callback that has the holder's source seek to a position and read, passing the completion
 * callback on to the source.
 */
package com.ad.media;

import com.ad.media.playback.callback.CompletionCallback;

final class SeekReadCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final CompletionCallback completion;
    final long position;

    @Override
    public final void accept(ResultHolder extractorResult) {
        // With no open source the completion fires at once, so a caller waiting on it is still
        // notified.
        if (extractorResult.result == null) {
            this.completion.onComplete();
        } else {
            extractorResult.result.seekAndRead(this.position, this.completion);
        }
    }

    SeekReadCallback(CodecExtractor codecExtractor, CompletionCallback completion, long position) {
        this.codecExtractor = codecExtractor;
        this.completion = completion;
        this.position = position;
    }
}
