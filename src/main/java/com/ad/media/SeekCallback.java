/*
 * Callback that seeks the holder's source to a position, then releases the source and runs the
 * completion runnable. If the source already reports that position, the follow-up runs at once on
 * the same holder. Otherwise it is handed to the submitter to run later.
 */
package com.ad.media;

final class SeekCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final long position;
    final Runnable onDone;
    final CodecExtractor.Submitter submitter;

    @Override
    public final void accept(ResultHolder extractorResult) {
        if (extractorResult.result != null) {
            extractorResult.result.seek(this.position);
            Callback<ResultHolder> nextCallback = new Callback<ResultHolder>() {
                @Override
                public final void accept(ResultHolder holder) {
                    // The follow-up may run later, so the source is checked again; if it was
                    // closed in the meantime, onDone is never run.
                    if (holder.result != null) {
                        holder.result.release();
                        SeekCallback.this.onDone.run();
                    }
                }
            };
            // Example: seeking to 5000 when getPosition() then returns 5000 runs the follow-up
            // inline, while any other value defers it through the submitter.
            if (extractorResult.result.getPosition() == this.position) {
                nextCallback.accept(extractorResult);
            } else {
                this.submitter.submit(nextCallback);
            }
        }
    }

    SeekCallback(CodecExtractor codecExtractor, long position, Runnable onDone,
            CodecExtractor.Submitter submitter) {
        this.codecExtractor = codecExtractor;
        this.position = position;
        this.onDone = onDone;
        this.submitter = submitter;
    }
}
