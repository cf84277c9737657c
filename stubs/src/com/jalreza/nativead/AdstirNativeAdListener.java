// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this app calls.
package com.jalreza.nativead;

public interface AdstirNativeAdListener {
    void onReceive(AdstirNativeAdResponse response);

    void onFailed();
}
