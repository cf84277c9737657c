package com.amoad;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

/**
 * The view an AMoAd ad is shown in. Its loader waits at most mNetworkTimeoutMillis for the ad
 * server.
 */
class AMoAdView extends FrameLayout {
    private int mNetworkTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(5);

    AMoAdView(Context context) {
        super(context);
    }

    final int getNetworkTimeoutMillis() {
        return mNetworkTimeoutMillis;
    }
}
