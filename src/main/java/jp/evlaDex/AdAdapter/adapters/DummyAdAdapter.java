/*
 * Placeholder spot with no ad behind it. createView returns null and loadAd does nothing, so it
 * never calls its callback.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.view.View;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

public final class DummyAdAdapter extends AdViewSpot {

	public DummyAdAdapter(Activity activity, String spotId, Callback callback) {
		super(activity, spotId, callback);
	}

	public View createView() {
		return null;
	}

	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {

	}
}
