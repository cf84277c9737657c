package com.ad.media;

/**
 * Receives the events of one ad view on the main thread.
 */
public interface FiveAdListener {
    /**
     * Why an ad could not be loaded or shown.
     */
    enum ErrorCategory {
        BAD_APP_ID,
        BAD_SLOT_ID,
        CONTENT_UNAVAILABLE,
        INTERNAL_ERROR,
        INVALID_STATE,
        NETWORK_ERROR,
        NO_CACHED_AD,
        NO_FILL,
        PLAYER_ERROR,
        STORAGE_ERROR,
        SUPPRESSED,
        UNSUPPORTED_OS_VERSION
    }

    void onAdLoad();

    void onAdError();

    void onAdClick();

    void onAdClose();

    void onAdStart();

    void onAdPause();

    void onAdResume();

    void onAdViewThrough();

    void onAdReplay();

    void onAdStall();

    void onAdRecover();

    void onAdImpression();
}
