package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.media.f;
import com.ad.media.j;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

/**
 * Shows an f banner. If building or loading it throws, an empty FrameLayout is shown instead and
 * the callback is not called.
 */
public final class FiveBannerAdapter extends AdViewSpot {
	private ViewGroup container;

	public FiveBannerAdapter(Activity activity, String spotId,
			final Callback callback) {
		super(activity, spotId, callback);

		try {
			f fiveAd = new f(activity, spotId);
			// Only a() and b() forward to onComplete and onCancel; the rest only log.
			fiveAd.setListener(new j() {

				@Override
				public void a() {
					callback.onComplete();
				}

				@Override
				public void b() {
					callback.onCancel();
				}

				// 以下クライアント側
				@Override
				public void c() {
					Logger.logInfo("onFiveAdClick()");
				}

				@Override
				public void d() {
					Logger.logInfo("onFiveAdClose()");
				}

				@Override
				public void e() {
					Logger.logInfo("onFiveAdStart()");
				}

				@Override
				public void f() {
					Logger.logInfo("onFiveAdPause()");
				}

				@Override
				public void g() {
					Logger.logInfo("onFiveAdResume()");
				}

				@Override
				public void h() {
					Logger.logInfo("onFiveAdViewThrough()");
				}

				@Override
				public void i() {
					Logger.logInfo("onFiveAdReplay()");
				}

				@Override
				public void j() {
					Logger.logInfo("AdFive onFiveAdRecover()");
				}

				@Override
				public void k() {
					Logger.logInfo("AdFive onFiveAdRecover()");
				}

				@Override
				public void l() {
					Logger.logInfo("AdFive onFiveAdRecover()");
				}
			});

			// a() runs before container is assigned, so a throw here also leads to the empty
			// fallback.
			fiveAd.a();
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
