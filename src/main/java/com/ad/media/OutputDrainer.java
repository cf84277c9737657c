/*
 * Performs one pass of video output. It moves at most one decoded buffer from the codec into the
 * SampleQueue's pending list and renders the oldest pending frame once its time is before the
 * deadline. It then either finishes the stream or reports progress. Finishing stops and releases
 * the codec, and the StopListener is told whether a codec was released.
 */
package com.ad.media;

import android.media.MediaCodec;

import com.ad.media.playback.util.Runnables;

final class OutputDrainer implements Callback {
    final VideoDecoder owner;
    final VideoDecoder.StopListener stopListener;
    final ProgressListener progressListener;
    /**
     * Added to lastTimeMs to set how far past the committed position a frame may be rendered.
     */
    final long offsetMs;
    /**
     * Position in milliseconds recorded when the stream ends.
     */
    final int fallback;

    @Override
    public final void accept(Object obj) {
        SampleQueue sampleQueue = (SampleQueue) obj;
        // lastTimeMs is in milliseconds, so it is scaled back to microseconds. For
        // example, 2500 plus offset 40 gives 2,540,000 µs.
        long deadlineUs = (sampleQueue.lastTimeMs + offsetMs) * 1000;
        if (sampleQueue.codec == null) {
            stopCodec(sampleQueue);
            return;
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputIndex = sampleQueue.codec.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex >= 0) {
            sampleQueue.pendingBuffers.add(new SampleQueue.BufferEntry(outputIndex, bufferInfo));
            // A newly decoded frame frees decoder capacity, so the owner is asked to feed more
            // input.
            owner.feedInput(Runnables.EMPTY);
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // A buffers-changed signal invalidates the held indices, so the pending entries are
            // dropped.
            sampleQueue.pendingBuffers.clear();
        }
        // Computed before this pass renders anything: the stream is done once input has reached
        // its end and no frame with data is waiting.
        boolean endOfStream = sampleQueue.eos && (sampleQueue.pendingBuffers.isEmpty() || (sampleQueue.pendingBuffers.peek()).info.size <= 0);
        if (!sampleQueue.pendingBuffers.isEmpty()) {
            SampleQueue.BufferEntry entry = sampleQueue.pendingBuffers.peek();
            // With a deadline of 2,540,000 µs, a head frame at 2,500,000 µs is rendered, while one
            // at 2,600,000 µs waits for a later pass.
            if ((!sampleQueue.eos || entry.info.size > 0) && entry.info.presentationTimeUs < deadlineUs) {
                SampleQueue.BufferEntry removed = sampleQueue.pendingBuffers.remove();
                sampleQueue.codec.releaseOutputBuffer(removed.bufferIndex, true);
                sampleQueue.positionMs = entry.info.presentationTimeUs / 1000;
                sampleQueue.endTimeUs = entry.info.presentationTimeUs;
            }
        }
        if (endOfStream) {
            sampleQueue.positionMs = (long) this.fallback;
            stopCodec(sampleQueue);
        } else if (sampleQueue.pendingBuffers.isEmpty() && sampleQueue.startTimeUs < deadlineUs) {
            this.progressListener.onProgress(sampleQueue.endTimeUs);
        }
    }

    private void stopCodec(SampleQueue sampleQueue) {
        boolean stopped = false;
        if (sampleQueue.codec != null) {
            stopped = true;
            sampleQueue.codec.stop();
            sampleQueue.codec.release();
            sampleQueue.codec = null;
        }
        this.stopListener.onStopped(stopped);
    }

    OutputDrainer(VideoDecoder videoDecoder, VideoDecoder.StopListener stopListener, ProgressListener progressListener, long offsetMs, int fallback) {
        this.owner = videoDecoder;
        this.stopListener = stopListener;
        this.progressListener = progressListener;
        this.offsetMs = offsetMs;
        this.fallback = fallback;
    }
}
