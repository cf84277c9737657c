package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.ad.media.ar;
import com.a.a.ar$11;
import com.ad.media.bw;
import com.ad.media.j;
import com.ad.media.l;
import com.a.a.l$1;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.DisplayUtil;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

/**
 * Wraps an l instance. If building it throws any Exception, fiveAd becomes null and createView
 * shows an empty frame.
 */
public final class FiveVideoAdapter extends AdViewSpot {
	private l fiveAd;

	public FiveVideoAdapter(final Activity activity, String spotId,
			final Callback callback, boolean fitToScreen) {
		super(activity, spotId, callback);

		try {
			// With fitToScreen, the screen width is passed as an extra constructor argument.
			if (fitToScreen) {
				//画面サイズを取得
				Point screenSize = DisplayUtil.getScreenSize(activity);

				fiveAd = new l(activity, spotId, screenSize.x);
			} else {
				fiveAd = new l(activity, spotId);
			}

			// -2 is WRAP_CONTENT in both directions.
			fiveAd.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					-2, -2));
			// Only a() and b() reach the callback, as onComplete and onCancel; the other methods
			// only log.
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

			// Posts load task ar$11 only when controller.c() returns true. A Throwable goes to
			// bw.a and is rethrown. An Exception is caught below and nulls fiveAd; an Error leaves
			// the constructor.
			l ad = fiveAd;
			l$1 loadCallback = new l$1(ad);
			try {
				ar controller = ad.a;
				ar$11 loadTask = new ar$11(controller, loadCallback);
				if (controller.c()) {
					controller.e_3.a(controller.k_2, loadTask);
				}
			} catch (Throwable t) {
				bw.a(t);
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
