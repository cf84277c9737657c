/*
 * Callback that opens the given PartialFile as an Mp4FormatExtractor, replacing any source already
 * in the holder, and reports the duration and the video and audio formats to a listener. The
 * extractor's drainAndRun gets a task that queues a second callback through onResult. That second
 * callback reads the formats from whatever source the holder has when it runs, not from the
 * extractor created here.
 */
package com.ad.media;

import android.media.MediaFormat;
import com.ads.playback.PartialFile;

final class FormatOpenCallback implements Callback<ResultHolder> {
    final CodecExtractor codecExtractor;
    final PartialFile partialFile;
    final CodecExtractor.FormatListener listener;

    @Override
    public final void accept(ResultHolder holder) {
        // A null file leaves the current source untouched, and the listener is never called.
        if (this.partialFile == null) {
            return;
        }
        if (holder.result != null) {
            holder.result.close();
        }
        holder.result = new Mp4FormatExtractor(new FileContentSource(this.codecExtractor.config,
                this.partialFile));
        holder.result.drainAndRun(new SafeTask() {
                    @Override final void execute() {
                        FormatOpenCallback.this.codecExtractor.onResult(new Callback<ResultHolder>() {
                            @Override
                            public final void accept(ResultHolder holder) {
                                // Checked again because a close may have cleared the holder
                                // between the open and this callback; in that case the listener is
                                // not called.
                                if (holder.result != null) {
                                    int durationMs = holder.result.getDurationMs();
                                    MediaFormat videoFormat = holder.result.getVideoFormat();
                                    MediaFormat audioFormat = holder.result.getAudioFormat();
                                    // The duration in milliseconds is passed as the listener's
                                    // first argument.
                                    FormatOpenCallback.this.listener.onFormatReady(
                                            durationMs, videoFormat, audioFormat);
                                }
                            }
                        });
                    }
                }, codecExtractor.mode);
    }

    FormatOpenCallback(CodecExtractor codecExtractor, PartialFile partialFile,
            CodecExtractor.FormatListener listener) {
        this.codecExtractor = codecExtractor;
        this.partialFile = partialFile;
        this.listener = listener;
    }
}
