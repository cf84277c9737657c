// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this app calls.
package com.jalreza.nativead.video;

public interface AdstirNativeVideoListener {
    void onLoad();

    void onStart();

    void onStartFailed(ErrorCode errorCode);

    void onStop();

    void onFinish();

    void onFailed(ErrorCode errorCode);
}
