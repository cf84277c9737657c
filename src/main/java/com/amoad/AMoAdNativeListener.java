package com.amoad;

/**
 * Hears how a native ad request ended.
 */
interface AMoAdNativeListener {

    enum Result {
        Success,
        Empty,
        Failure
    }

    void onResult(Result result);

    void onError(Result result);
}
