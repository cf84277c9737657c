/*
 * Wraps a Google Mobile Ads interstitial in the AdFullscreenSpot contract. The constructor builds
 * the ad for the unit id, attaches a listener and starts loading at once, so the caller's callback
 * hears onComplete on a successful load and onCancel on a failed one. isReady and show both check
 * the ad's loaded state, and loadAd registers nothing.
 */
package jp.evlaDex.AdAdapter.vendors;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdFullscreenSpot;

public final class AdMobInterstitial extends AdFullscreenSpot {
    /**
     * Created once in the constructor and never replaced, so each instance requests one ad.
     */
    private InterstitialAd interstitialAd;

    public AdMobInterstitial(Activity activity, String spotId, final Callback callback) {
        super(activity, spotId, callback);
        this.interstitialAd = new InterstitialAd(activity);
        // The spot id is used directly as the ad unit id.
        this.interstitialAd.setAdUnitId(spotId);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override // com.google.android.gms.ads.AdListener
            public final void onAdLoaded() {
                // Success here means loaded, not yet shown.
                callback.onComplete();
            }

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdFailedToLoad(int errorCode) {
                // The error code is dropped; every load failure becomes onCancel, never onFailure.
                callback.onCancel();
            }

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdOpened() {
            }

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdClosed() {
            }

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdLeftApplication() {
            }
        });
        // Sent before the constructor returns, with a default request built from an empty builder.
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final boolean isReady() {
        return this.interstitialAd.isLoaded();
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final void loadAd(AdCallbackRegistry adCallbackRegistry) {
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final void show() {
        // Makes show a no-op while the load is pending or after it failed.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }
}
