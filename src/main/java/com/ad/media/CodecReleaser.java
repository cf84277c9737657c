/*
 * Stops and releases the decoder held in the shared SampleQueue, if there is one, and clears the
 * reference so later steps find no codec. It then runs the completion callback in either case.
 */
package com.ad.media;

final class CodecReleaser implements Callback {
    final VideoDecoder owner;
    final Runnable onReleased;

    CodecReleaser(VideoDecoder videoDecoder, Runnable runnable) {
        this.owner = videoDecoder;
        this.onReleased = runnable;
    }

    @Override
    public final void accept(Object obj) {
        SampleQueue sampleQueue = (SampleQueue) obj;
        if (sampleQueue.codec != null) {
            sampleQueue.codec.stop();
            sampleQueue.codec.release();
            sampleQueue.codec = null;
        }
        this.onReleased.run();
    }
}
