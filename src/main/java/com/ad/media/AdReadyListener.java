/*
 * Callback that receives an ActiveAd once it is ready.
 */
package com.ad.media;

public interface AdReadyListener {

    void onAdReady(ActiveAd ad);

}
