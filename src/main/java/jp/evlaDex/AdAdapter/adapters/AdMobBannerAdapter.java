/*
 * Banner spot that builds a Google Mobile Ads AdView in its constructor and starts loading it at
 * once. A successful load calls callback.onComplete and a failed load calls callback.onCancel. The
 * view is wrapped in a container inflated from R.layout.ad_admob, and createView returns that
 * container. loadAd is empty, so constructing the adapter is what triggers the request.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.callbacks.R;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

public final class AdMobBannerAdapter extends AdViewSpot {
	private ViewGroup container;

	public AdMobBannerAdapter(Activity activity, String spotId,
			final Callback callback, AdSize sz) {
		super(activity, spotId, callback);

		// Inflated with no parent, so the container stays detached until the caller adds the
		// result of createView to a layout.
		container = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.ad_admob, null);

		AdView adView = new AdView(activity);
		adView.setAdUnitId(spotId);
		adView.setAdSize(sz);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The error code is dropped, so every failure reaches the callback as a plain
				// onCancel.
				super.onAdLoaded();
				callback.onComplete();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				callback.onCancel();
			}

		});

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		AdRequest adRequest = adRequestBuilder.build();
		adView.loadAd(adRequest);

		container.addView(adView);
	}

	public View createView() {
		return container;
	}

	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {

	}
}
