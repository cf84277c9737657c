// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this
// app calls. No ad is served here, so getAd() reports onFailed on the main thread; nothing is fetched.
package com.jalreza.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdstirNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdstirNativeAdListener listener;

    public AdstirNativeAd(Activity activity, String mediaId, int spotNo) {
    }

    public void setListener(AdstirNativeAdListener listener) {
        this.listener = listener;
    }

    public void getAd() {
        handler.post(() -> {
            if (listener != null) {
                listener.onFailed();
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
