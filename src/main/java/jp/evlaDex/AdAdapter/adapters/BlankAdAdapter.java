/*
 * Spot that keeps the base-class state but never loads anything. createView returns null, so a
 * caller must handle a null view.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.view.View;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

/**
 * 広告を表示しない、広告アダプタクラス
 */
public final class BlankAdAdapter extends AdViewSpot {

	public BlankAdAdapter(Activity activity, String spotId, Callback callback) {
		super(activity, spotId, callback);

		//広告ロードを行わない。
	}

	public View createView() {
		//広告を表示しない。
		return null;
	}

	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {

	}
}
