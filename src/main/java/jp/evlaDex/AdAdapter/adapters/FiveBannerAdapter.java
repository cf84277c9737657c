package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.media.FiveAdListener;
import com.ad.media.FiveAdView;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

/**
 * Shows a FiveAdView banner. If building or loading it throws, an empty FrameLayout is shown
 * instead and the callback is not called.
 */
public final class FiveBannerAdapter extends AdViewSpot {
	private ViewGroup container;

	public FiveBannerAdapter(Activity activity, String spotId,
			final Callback callback) {
		super(activity, spotId, callback);

		try {
			FiveAdView fiveAd = new FiveAdView(activity, spotId);
			// Only onAdLoad() and onAdError() forward to onComplete and onCancel; the rest only log.
			fiveAd.setListener(new FiveAdListener() {

				@Override
				public void onAdLoad() {
					callback.onComplete();
				}

				@Override
				public void onAdError() {
					callback.onCancel();
				}

				// 以下クライアント側
				@Override
				public void onAdClick() {
					Logger.logInfo("onFiveAdClick()");
				}

				@Override
				public void onAdClose() {
					Logger.logInfo("onFiveAdClose()");
				}

				@Override
				public void onAdStart() {
					Logger.logInfo("onFiveAdStart()");
				}

				@Override
				public void onAdPause() {
					Logger.logInfo("onFiveAdPause()");
				}

				@Override
				public void onAdResume() {
					Logger.logInfo("onFiveAdResume()");
				}

				@Override
				public void onAdViewThrough() {
					Logger.logInfo("onFiveAdViewThrough()");
				}

				@Override
				public void onAdReplay() {
					Logger.logInfo("onFiveAdReplay()");
				}

				@Override
				public void onAdStall() {
					Logger.logInfo("AdFive onFiveAdRecover()");
				}

				@Override
				public void onAdRecover() {
					Logger.logInfo("AdFive onFiveAdRecover()");
				}

				@Override
				public void onAdImpression() {
					Logger.logInfo("AdFive onFiveAdRecover()");
				}
			});

			// loadAd() runs before container is assigned, so a throw here also leads to the empty
			// fallback.
			fiveAd.loadAd();
			container = fiveAd;
		} catch (Exception e) {
			container = new FrameLayout(activity);
		}

	}

	public View createView() {
		return container;
	}

	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {

	}
}
