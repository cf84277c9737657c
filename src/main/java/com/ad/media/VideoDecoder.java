/*
 * Drives a video MediaCodec whose state lives in a shared SampleQueue, running work as callbacks
 * that receive that queue through onResult. feedInput fills free input buffers one at a time from
 * the pipeline, and commitPosition records the current output time. copyAsAnnexB turns each
 * sample's length-prefixed NAL units into start-code form before the sample is queued.
 * pendingCount lets late sample callbacks detect a flush, and in feedInput the released flag keeps
 * a single input request outstanding.
 */
package com.ad.media;

import android.annotation.TargetApi;

import com.ad.media.playback.extractor.sample.Sample;
import com.ad.media.playback.extractor.sample.SampleCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
class VideoDecoder extends HandlerDispatcher<SampleQueue> {
    static final String tag = "com.a.a.cy";

    interface StopListener {
        void onStopped(boolean released);
    }

    // Copies length-prefixed NAL units into the buffer with Annex B start codes; returns the byte count.
    static int copyAsAnnexB(ByteBuffer byteBuffer, Sample sample) {
        ByteBuffer wrap = ByteBuffer.wrap(sample.data, sample.offset, sample.length);
        ((Buffer) byteBuffer).rewind();
        // Each unit is a 4-byte big-endian length followed by its bytes. For example, 00 00 00 03
        // A B C becomes 00 00 00 01 A B C and the method returns 7.
        while (wrap.remaining() >= 4) {
            int unitLength = wrap.getInt();
            // A negative or overlong length, or too little room in the destination, stops the copy
            // and keeps the units already written.
            if (unitLength < 0 || unitLength > wrap.remaining() || byteBuffer.remaining() < 4 + unitLength) {
                break;
            }
            byteBuffer.put(new byte[]{0, 0, 0, 1});
            // wrap shares sample.data, so its position is an index into that array, counted from
            // the start of the array rather than from sample.offset.
            byteBuffer.put(wrap.array(), wrap.position(), unitLength);
            ((Buffer) wrap).position(wrap.position() + unitLength);
        }
        int position = byteBuffer.position();
        ((Buffer) byteBuffer).position(0);
        ((Buffer) byteBuffer).limit(position);
        return position;
    }

    final CodecExtractor pipeline;

    VideoDecoder(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, CodecExtractor pipeline) {
        super("com.five_corp.ad.MediaCodecVideo", new SampleQueue(), uncaughtExceptionHandler);
        this.pipeline = pipeline;
    }

    final void feedInput(Runnable runnable) {
        final Callback[] feedStep = new Callback[1];
        feedStep[0] = new Callback() {
            @Override
            public final void accept(Object obj) {
                final SampleQueue sampleQueue = (SampleQueue) obj;
                if (sampleQueue.codec == null) {
                    runnable.run();
                    return;
                }
                // While a request is out, no input buffer is taken; -1 is
                // MediaCodec.INFO_TRY_AGAIN_LATER, meaning no buffer is free.
                final int inputIndex = sampleQueue.released ? -1 : sampleQueue.codec.dequeueInputBuffer(0L);
                final int pendingCount = sampleQueue.pendingCount;
                if (inputIndex == -1 || sampleQueue.released) {
                    runnable.run();
                    return;
                }
                // Stays set until the sample arrives, so overlapping feedInput calls finish at
                // once instead of taking a second buffer.
                sampleQueue.released = true;
                final ByteBuffer byteBuffer = sampleQueue.codec.getInputBuffers()[inputIndex];
                VideoDecoder.this.pipeline.submitBuffer(new SampleCallback() {
                    @Override
                    public final void onEndOfStream() {
                        onResult(new Callback() {
                            @Override
                            public final void accept(Object obj) {
                                SampleQueue sampleQueue = (SampleQueue) obj;
                                // released stays set after end of stream, so later feedInput calls
                                // run their callback without feeding until the seek task clears
                                // it.
                                sampleQueue.eos = true;
                                runnable.run();
                            }
                        });
                    }

                    @Override
                    public final void onSample(final Sample sample) {
                        onResult(new Callback() {
                            @Override
                            public final void accept(Object obj) {
                                SampleQueue sampleQueue = (SampleQueue) obj;
                                if (sampleQueue.codec == null || sampleQueue.pendingCount != pendingCount) {
                                    runnable.run();
                                    return;
                                }
                                sampleQueue.released = false;
                                int size = copyAsAnnexB(byteBuffer, sample);
                                sampleQueue.codec.queueInputBuffer(inputIndex, 0, size, sample.timeUs, sample.flags);
                                sampleQueue.startTimeUs = sample.timeUs;
                                // After queuing, the step runs again to fill the next free buffer;
                                // runnable runs once no buffer is free.
                                onResult(feedStep[0]);
                            }
                        });
                    }
                });
            }
        };
        onResult(feedStep[0]);
    }

    /**
     * positionMs holds presentation time in milliseconds, and lastTimeMs gets the same unit.
     */
    final void commitPosition(final Runnable runnable) {
        onResult(new Callback() {
            @Override
            public final void accept(Object obj) {
                SampleQueue sampleQueue = (SampleQueue) obj;
                sampleQueue.lastTimeMs = sampleQueue.positionMs;
                runnable.run();
            }
        });
    }
}
