package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.ad.media.AdController;
import com.ad.media.ControllerLoadListener;
import com.ad.media.FiveAdListener;
import com.ad.media.FiveAdW320H180;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.DisplayUtil;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

/**
 * Wraps a FiveAdW320H180 view. If building it throws any Exception, fiveAd becomes null and
 * createView shows an empty frame.
 */
public final class FiveVideoAdapter extends AdViewSpot {
	private FiveAdW320H180 fiveAd;

	public FiveVideoAdapter(final Activity activity, String spotId,
			final Callback callback, boolean fitToScreen) {
		super(activity, spotId, callback);

		try {
			// With fitToScreen, the screen width is passed as an extra constructor argument.
			if (fitToScreen) {
				//画面サイズを取得
				Point screenSize = DisplayUtil.getScreenSize(activity);

				fiveAd = new FiveAdW320H180(activity, spotId, screenSize.x);
			} else {
				fiveAd = new FiveAdW320H180(activity, spotId);
			}

			fiveAd.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only onAdLoad() and onAdError() reach the callback, as onComplete and onCancel; the
			// other methods only log.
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

			// Posts the load task only when controller.load() returns true. A Throwable goes to
			// the SDK logger and is rethrown. An Exception is caught below and nulls fiveAd; an
			// Error leaves the constructor.
			FiveAdW320H180 ad = fiveAd;
			FiveAdW320H180.ReadyListener loadCallback = new FiveAdW320H180.ReadyListener(ad);
			try {
				AdController controller = ad.controller;
				ControllerLoadListener loadTask = new ControllerLoadListener(controller, loadCallback);
				if (controller.load()) {
					controller.campaignStore.attachSource(controller.adSession, loadTask);
				}
			} catch (Throwable t) {
				com.ad.media.Logger.logError(t);
				throw t;
			}
		} catch (Exception e) {
			fiveAd = null;
		}
	}

	public View createView() {
		if (fiveAd == null) {
			// ファイブ広告が無い場合は、空のレイアウトを返す。
			return new FrameLayout(activity);
		} else {
			return fiveAd;
		}
	}

	/**
	 * Loading already started in the constructor.
	 */
	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {

	}
}
