/*
 * Banner spot that creates an ADG view in its constructor and calls start() right away. The view
 * reports back through the inherited listener field, not through the callback parameter. A
 * received ad maps to onComplete, a failure to onCancel plus an error log, and onOpenUrl to
 * onFailure with the spot ID. createView returns the ADG view itself, and loadAd does nothing.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

public final class AdgBannerAdapter extends AdViewSpot {

	private ADG adgView = null;

	public AdgBannerAdapter(Activity activity, String spotId,
			final Callback callback, ADG.AdFrameSize sz) {
		super(activity, spotId, callback);

		// ADGインスタンスの生成
		adgView = new ADG(activity);

		// ロケーションIDをセット
		adgView.setLocationId(spotId);

		// 広告サイズを設定する
		adgView.setAdFrameSize(sz);

		// Both automatic retry options are switched off, so only the start() call below issues a
		// request.
		adgView.setReloadWithVisibilityChanged(false);
		adgView.setFillerRetry(false);

		// 広告読み込み結果のリスナをセット
		adgView.setAdListener(new ADGListener() {

			@Override
			public void onReceiveAd() {
				listener.onComplete();
			}

			@Override
			public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
				listener.onCancel();
				Log.e("ADG", "error:" + errorCode);
			}

			@Override
			public void onOpenUrl() {
				super.onOpenUrl();
				listener.onFailure(AdgBannerAdapter.this.spotId);
			}
		});

		// リクエストの開始
		adgView.start();
	}

	public View createView() {
		return adgView;
	}

	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {

	}
}
