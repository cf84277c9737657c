/*
 * Holds decoder output state: the codec, end-of-stream and release flags, timing values, and a
 * queue of output buffers. BufferEntry pairs a buffer index with its info and orders entries by
 * presentation time, so the queue's head is the earliest buffer.
 */
package com.ad.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.util.PriorityQueue;

@TargetApi(16)
final class SampleQueue {
    boolean eos;
    MediaCodec codec;
    final PriorityQueue<BufferEntry> pendingBuffers = new PriorityQueue<>();
    long positionMs;
    long lastTimeMs;
    long startTimeUs = 0;
    long endTimeUs = 0;
    int pendingCount = 0;
    boolean released = false;

    static final class BufferEntry implements Comparable<BufferEntry> {
        final int bufferIndex;
        final MediaCodec.BufferInfo info;

        public final int compareTo(BufferEntry bufferEntry) {
            return (int) (this.info.presentationTimeUs - bufferEntry.info.presentationTimeUs);
        }

        BufferEntry(int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
            this.bufferIndex = bufferIndex;
            this.info = bufferInfo;
        }
    }
}
