package com.ad.media.playback.extractor.sample;

/**
 * Receives the next sample of a track, or the end of the track.
 */
public interface SampleCallback {
    void onSample(Sample sample);

    void onEndOfStream();
}
