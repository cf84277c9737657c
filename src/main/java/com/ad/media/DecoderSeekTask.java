/*
 * Moves the decoder to a target time in milliseconds by flushing it and then decoding forward,
 * without rendering, until an output frame reaches that time. A flush step and a drain step
 * alternate. The flush step offers one input buffer to the pipeline, and the returned sample is
 * copied in and queued. The drain step pulls one output frame and loops back through onResult
 * until the target is reached. Each step reads and updates the SampleQueue passed in, and
 * onFlushed runs when the seek ends.
 */
package com.ad.media;

import android.media.MediaCodec;

import com.ad.media.playback.extractor.sample.Sample;
import com.ad.media.playback.extractor.sample.SampleCallback;

import java.nio.ByteBuffer;

final class DecoderSeekTask implements Callback {
    final VideoDecoder owner;
    final Runnable onFlushed;
    /**
     * Target position in milliseconds; the seek stops at the first output frame at or after it.
     */
    final int index;

    DecoderSeekTask(VideoDecoder videoDecoder, Runnable runnable, int index) {
        this.owner = videoDecoder;
        this.onFlushed = runnable;
        this.index = index;
    }

    @Override
    public final void accept(Object obj) {
        final SampleQueue sampleQueue = (SampleQueue) obj;
        if (sampleQueue.codec != null) {
            sampleQueue.codec.flush();
            // Bumping the counter marks every sample request made before the flush as stale, since
            // their callbacks compare it with the value they captured.
            sampleQueue.pendingCount++;
            // Output buffer indices taken before the flush are no longer valid, so the pending
            // entries are discarded.
            sampleQueue.pendingBuffers.clear();
            // Clears the in-flight input flag that feedInput checks, so feeding can start again
            // after the seek.
            sampleQueue.released = false;
            final Callback[] flushStep = new Callback[1];
            flushStep[0] = new Callback() {
                @Override
                public final void accept(Object obj) {
                    final SampleQueue sampleQueue = (SampleQueue) obj;
                    if (sampleQueue.codec == null) {
                        onFlushed.run();
                        return;
                    }
                    final Callback drainStep = new Callback() {
                        @Override
                        public final void accept(Object obj) {
                            SampleQueue sampleQueue = (SampleQueue) obj;
                            if (sampleQueue.codec != null) {
                                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                int outputIndex = sampleQueue.codec.dequeueOutputBuffer(bufferInfo, 0L);
                                if (outputIndex >= 0) {
                                    // Frames are dropped without rendering while seeking. With
                                    // index 5000, a frame at 4,966,000 µs gives positionMs 4966
                                    // and the loop goes on, while one at 5,000,000 µs gives 5000
                                    // and ends it.
                                    sampleQueue.codec.releaseOutputBuffer(outputIndex, false);
                                    sampleQueue.positionMs = bufferInfo.presentationTimeUs / 1000;
                                    sampleQueue.endTimeUs = bufferInfo.presentationTimeUs;
                                    if (sampleQueue.positionMs >= index) {
                                        sampleQueue.lastTimeMs = sampleQueue.positionMs;
                                        onFlushed.run();
                                        return;
                                    }
                                }
                                owner.onResult(flushStep[0]);
                            }
                        }
                    };
                    final int inputIndex = sampleQueue.codec.dequeueInputBuffer(0L);
                    final int pendingCount = sampleQueue.pendingCount;
                    // With no free input buffer, this pass only drains output, and the drain step
                    // then schedules the flush step again.
                    if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        drainStep.accept(sampleQueue);
                        return;
                    }
                    final ByteBuffer byteBuffer = sampleQueue.codec.getInputBuffers()[inputIndex];
                    owner.pipeline.submitBuffer(new SampleCallback() {
                        @Override
                        public final void onEndOfStream() {
                            // End of stream ends the seek without updating lastTimeMs.
                            onFlushed.run();
                        }

                        @Override
                        public final void onSample(final Sample sample) {
                            owner.onResult(new Callback() {
                                @Override
                                public final void accept(Object obj) {
                                    SampleQueue sampleQueue = (SampleQueue) obj;
                                    // A sample that arrives after another flush has changed
                                    // pendingCount is dropped.
                                    if (sampleQueue.codec != null && sampleQueue.pendingCount == pendingCount) {
                                        int size = VideoDecoder.copyAsAnnexB(byteBuffer, sample);
                                        sampleQueue.codec.queueInputBuffer(inputIndex, 0, size, sample.timeUs, sample.flags);
                                        sampleQueue.startTimeUs = sample.timeUs;
                                        drainStep.accept(sampleQueue);
                                    }
                                }
                            });
                        }
                    });
                }
            };
            this.owner.onResult(flushStep[0]);
            return;
        }
        this.onFlushed.run();
    }
}
