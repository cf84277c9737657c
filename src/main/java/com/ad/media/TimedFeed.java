/*
 * Keeps feeding the decoder until one frame is rendered, or gives up after a wall-clock deadline.
 * Each pass waits up to 50 ms for an output frame. If one comes, it is rendered, its time is
 * stored and control passes to feedInput with nextStep. Otherwise the pass waits up to 50 ms for
 * an input buffer, requests a sample from the pipeline, queues it and runs itself again through
 * onResult.
 */
package com.ad.media;

import android.media.MediaCodec;

import com.ad.media.playback.extractor.sample.Sample;
import com.ad.media.playback.extractor.sample.SampleCallback;

import java.nio.ByteBuffer;

final class TimedFeed implements Callback {
    final VideoDecoder owner;
    final long deadlineMs;
    final Runnable onTimeout;
    final Runnable nextStep;

    TimedFeed(VideoDecoder owner, long deadlineMs, Runnable onTimeout, Runnable nextStep) {
        this.owner = owner;
        this.deadlineMs = deadlineMs;
        this.onTimeout = onTimeout;
        this.nextStep = nextStep;
    }

    @Override
    public final void accept(Object obj) {
        final SampleQueue sampleQueue = (SampleQueue) obj;
        // The check allows 1000 ms past deadlineMs: with deadlineMs 10,000, the feed gives up once
        // the clock reads above 11,000.
        if (sampleQueue.codec == null || System.currentTimeMillis() > this.deadlineMs + 1000) {
            this.onTimeout.run();
            return;
        }
        final TimedFeed self = this;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The timeout is in microseconds, so 50000 waits up to 50 ms.
        int outputIndex = sampleQueue.codec.dequeueOutputBuffer(bufferInfo, 50000);
        if (outputIndex >= 0) {
            sampleQueue.codec.releaseOutputBuffer(outputIndex, true);
            sampleQueue.endTimeUs = bufferInfo.presentationTimeUs;
            this.owner.feedInput(this.nextStep);
            return;
        }
        final int inputIndex = sampleQueue.codec.dequeueInputBuffer(50000);
        final int pendingCount = sampleQueue.pendingCount;
        if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            this.owner.onResult(self);
            return;
        }
        final ByteBuffer byteBuffer = sampleQueue.codec.getInputBuffers()[inputIndex];
        this.owner.pipeline.submitBuffer(new SampleCallback() {
            @Override
            public final void onEndOfStream() {
                owner.onResult(new Callback() {
                    @Override
                    public final void accept(Object obj) {
                        SampleQueue sampleQueue = (SampleQueue) obj;
                        // Marks the end of input and runs the loop again, so frames still inside
                        // the codec can come out.
                        sampleQueue.eos = true;
                        owner.onResult(self);
                    }
                });
            }

            @Override
            public final void onSample(final Sample sample) {
                owner.onResult(new Callback() {
                    @Override
                    public final void accept(Object obj) {
                        SampleQueue sampleQueue = (SampleQueue) obj;
                        // A missing codec, or a flush since the request (pendingCount changed),
                        // ends the feed through onTimeout.
                        if (sampleQueue.codec == null || sampleQueue.pendingCount != pendingCount) {
                            onTimeout.run();
                            return;
                        }
                        int size = VideoDecoder.copyAsAnnexB(byteBuffer, sample);
                        sampleQueue.codec.queueInputBuffer(inputIndex, 0, size, sample.timeUs, sample.flags);
                        sampleQueue.startTimeUs = sample.timeUs;
                        owner.onResult(self);
                    }
                });
            }
        });
    }
}
