package com.amoad;

import android.view.ViewGroup;

/**
 * What a receive listener gets: the result, the request's transaction id, the ad's container and
 * the error, if there was one.
 */
final class AMoAdResult {
    final AMoAdNativeListener.Result result;
    final String transId;
    final ViewGroup container;
    final AMoAdError error;

    AMoAdResult(AMoAdNativeListener.Result result, String transId, ViewGroup container, AMoAdError error) {
        this.result = result;
        this.transId = transId;
        this.container = container;
        this.error = error;
    }
}
