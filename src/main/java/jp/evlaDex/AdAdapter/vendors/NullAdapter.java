/*
 * Spot that never has an ad: isReady always returns false, loadAd registers nothing and show does
 * nothing. The callback is only passed to the base class.
 */
package jp.evlaDex.AdAdapter.vendors;

import android.app.Activity;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdFullscreenSpot;

public final class NullAdapter extends AdFullscreenSpot {
    public NullAdapter(Activity activity, String spotId, Callback callback) {
        super(activity, spotId, callback);
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final boolean isReady() {
        return false;
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final void loadAd(AdCallbackRegistry adCallbackRegistry) {
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final void show() {
    }
}
