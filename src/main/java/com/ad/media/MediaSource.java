/*
 * Operations the dispatcher's callbacks perform on the current media source: reading the formats
 * and duration, queueing and flushing sample buffers, seeking, and closing or releasing it. Buffer
 * work and draining report their errors through the ErrorCallback they are given.
 */
package com.ad.media;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;
import com.ad.media.playback.extractor.sample.SampleCallback;

@TargetApi(16)
interface MediaSource {
    void close();

    void drainAndRun(Runnable runnable, ErrorCallback errorCallback);

    void flushBuffer(SampleCallback mediaBuffer, ErrorCallback errorCallback);

    MediaFormat getAudioFormat();

    long getPosition();

    int getDurationMs();

    MediaFormat getVideoFormat();

    void queueBuffer(SampleCallback mediaBuffer, ErrorCallback errorCallback);

    void release();

    void seek(long position);

    void seekAndRead(long position, CompletionCallback completionCallback);
}
