// Stand-in for Google Mobile Ads' banner view: a load fills it with a plain placeholder of the ad's
// size and reports onAdLoaded on the main thread; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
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
        post(this::fill);
    }

    /** Shows the placeholder and reports the load. */
    protected void fill() {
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
