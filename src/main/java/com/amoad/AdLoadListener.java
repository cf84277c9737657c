package com.amoad;

/**
 * Hears the end of one ad request; ad is null unless the result is Success.
 */
interface AdLoadListener {
    void onAdLoaded(String adId, AMoAdNativeListener.Result result, NativeAd2 ad);
}
