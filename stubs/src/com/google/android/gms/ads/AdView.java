// Stand-in for Google Mobile Ads' banner view (an ad service; 19.x loads its engine from Google Play
// services, which the host lacks); nothing is fetched. A load answers on the main thread as the
// service does without a network fill: onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL). With the
// system property ads.standin.fill=true (read at each load) it fills the view with a plain
// placeholder of the ad's size and reports onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        load();
    }

    /** Fills the view or reports no fill, as the setting says at the load. */
    protected void load() {
        boolean fill = Boolean.getBoolean("ads.standin.fill");
        handler.post(() -> {
            if (fill) {
                fill();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Shows the placeholder and reports the load. */
    private void fill() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("AD " + adUnitId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        AdSize size = adSize == null ? AdSize.BANNER : adSize;
        addView(placeholder, new LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext())));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
