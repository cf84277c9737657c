/*
 * Callback that closes the holder's current source if one is open, clears it, and then runs the
 * completion runnable in either case.
 */
package com.ad.media;

final class CloseCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final Runnable onDone;

    @Override
    public final void accept(ResultHolder holder) {
        if (holder.result != null) {
            holder.result.close();
            // Cleared so that later callbacks see null and skip the closed source.
            holder.result = null;
        }
        this.onDone.run();
    }

    CloseCallback(CodecExtractor codecExtractor, Runnable onDone) {
        this.codecExtractor = codecExtractor;
        this.onDone = onDone;
    }
}
