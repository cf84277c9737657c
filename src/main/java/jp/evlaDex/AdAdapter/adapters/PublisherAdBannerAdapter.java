/*
 * Spot that mirrors AdMobBannerAdapter but uses the ad manager's PublisherAdView and
 * PublisherAdRequest. In the constructor it loads one ad of the given size into a container
 * inflated from R.layout.ad_admob. A successful load calls onComplete and a failed one calls
 * onCancel. createView returns the container, and loadAd is empty.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.callbacks.R;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

public final class PublisherAdBannerAdapter extends AdViewSpot {
	private ViewGroup container;

	public PublisherAdBannerAdapter(Activity activity, String spotId,
			final Callback callback, AdSize sz) {
		super(activity, spotId, callback);

		container = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.ad_admob, null);

		PublisherAdView adView = new PublisherAdView(activity);
		adView.setAdUnitId(spotId);
		// setAdSizes accepts several sizes, but here it receives only the one passed to the
		// constructor.
		adView.setAdSizes(sz);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				callback.onComplete();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				callback.onCancel();
			}

		});

		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

		PublisherAdRequest adRequest = adRequestBuilder.build();
		// The request is issued before the view is added to the container, so a listener callback
		// can arrive before createView is ever called.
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
