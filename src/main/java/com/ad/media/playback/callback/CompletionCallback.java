package com.ad.media.playback.callback;

/**
 * Told once whether a wait for cached data ended with the data there or with a failure.
 */
public interface CompletionCallback {
    void onComplete();

    void onFailure();
}
