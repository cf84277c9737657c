/*
 * Bridges AdMob custom-event native mediation to the Adstir native ad. requestNativeAd validates
 * the request and the server parameter, builds an AdstirNativeAd and asks it for an ad. The
 * response listener maps the ad into an AdstirUnifiedNativeAdMapper. When the response carries an
 * icon or image URL, their bytes are fetched asynchronously and decoded into drawables on the
 * mapper. The isLoadingIcon and isLoadingImage flags are shared state that keeps onLoad from
 * reporting success until every started fetch has finished. Results reach the AdMob listener only
 * through onLoad and onFailed, which post to the activity's UI thread.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.jalreza.common.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import java.util.ArrayList;
import java.util.List;

public class AdstirNativeMediationAdapter implements CustomEventNative {

    private CustomEventNativeListener customEventNativeListener;
    private AdstirNativeAd adstirNativeAd;
    private Activity activity;
    private AdstirUnifiedNativeAdMapper mapper;
    private NativeAdOptions nativeAdOptions;
    public static final double ADSTIR_SDK_IMAGE_SCALE = 1.0d;
    /**
     * Boxed flags that stay null until a request passes validation; onLoad unboxes them, so it
     * must only run after requestNativeAd has reset them to false.
     */
    private Boolean isLoadingIcon;
    private Boolean isLoadingImage;

    @Override
    public void requestNativeAd(Context context, final CustomEventNativeListener customEventNativeListener, String serverParameter, NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        nativeAdOptions = mediationAdRequest.getNativeAdOptions();
        // Only unified native requests are served; any other request fails with code 1 before any
        // state is stored.
        if (!mediationAdRequest.isUnifiedNativeAdRequested()) {
            // activity and the listener field are not set yet, so report directly
            customEventNativeListener.onAdFailedToLoad(1);
            return;
        }

        try {
            // An Activity is needed for its resources and for runOnUiThread, so any other Context
            // fails with code 0.
            activity = (Activity) context;
        }
        catch (ClassCastException e){
            Log.e("ClassCastException android.content.Context to android.app.Activity");
            customEventNativeListener.onAdFailedToLoad(0);
            return;
        }

        // The server parameter must be exactly "mediaId,spotNo", so "abc,3" gives mediaId abc and
        // spot 3. Any other number of parts fails with code 1, including "abc,", because split
        // drops trailing empty strings.
        String[] parameterTexts = serverParameter.split(",");
        if(parameterTexts.length != 2){
            Log.e("Invalid AdMob Mediation Parameter.");
            customEventNativeListener.onAdFailedToLoad(1);
            return;
        }

        final String mediaId = parameterTexts[0];
        final int spotNo;
        try{
            // A non-numeric spot such as "abc,x" throws here and fails with code 1 in the same
            // way.
            spotNo = Integer.parseInt(parameterTexts[1]);
        }
        catch(Exception e){
            Log.e("invalid AdMob Mediation Parameter.");
            customEventNativeListener.onAdFailedToLoad(1);
            return;
        }

        nativeAdOptions = mediationAdRequest.getNativeAdOptions();

        // Stored only after validation, because onLoad and onFailed use this field while the early
        // failures above use the parameter.
        this.customEventNativeListener = customEventNativeListener;
        // Reset before the ad is requested, so the flags are never null when a callback unboxes
        // them.
        isLoadingIcon = false;
        isLoadingImage = false;

        adstirNativeAd = new AdstirNativeAd(activity, mediaId, spotNo);
        adstirNativeAd.setListener(new AdstirNativeAdListener() {
            @Override
            public void onReceive(final AdstirNativeAdResponse response) {

                // Text fields, rating and any video view are set when the mapper is built; icon
                // and image are filled in later by the fetch callbacks.
                mapper = new AdstirUnifiedNativeAdMapper(response, context);
                // Both flags are set before either fetch starts, so whichever fetch completes
                // first still sees the other pending and onLoad waits. With no icon and no image,
                // success is reported at once.
                isLoadingIcon = response.getIcon()!=null && !response.getIcon().equals("");
                isLoadingImage = response.getImage()!=null && !response.getImage().equals("");
                if (!isLoadingIcon && !isLoadingImage) {
                    AdstirNativeMediationAdapter.this.onLoad();
                }

                if (response.getIcon()!=null && !response.getIcon().equals("")){

                    response.setOnLoadIconListener(new AdstirNativeAdResponse.AdstirLoadIconListener() {
                        @Override
                        public void onLoad(byte[] iconAsBytes) {
                            // The decoded bitmap is wrapped with the activity's resources, so the
                            // drawable takes the screen density.
                            Bitmap bmp = BitmapFactory.decodeByteArray(iconAsBytes, 0, iconAsBytes.length);
                            BitmapDrawable iconDrawable = new BitmapDrawable(activity.getResources(), bmp);
                            mapper.setIcon(new AdstirNativeMappedImage(iconDrawable, Uri.parse(response.getIcon()), ADSTIR_SDK_IMAGE_SCALE));
                            // Clearing this flag before onLoad lets the completion check pass once
                            // the image is also done or was never requested.
                            isLoadingIcon = false;
                            AdstirNativeMediationAdapter.this.onLoad();
                        }

                        @Override
                        public void onFailed() {
                            // A failed icon download fails the whole ad with code 0 instead of
                            // delivering it without an icon.
                            AdstirNativeMediationAdapter.this.onFailed(0);
                        }
                    });
                    // The fetch is started only after its listener has been attached.
                    isLoadingIcon = true;
                    response.getIconAsBytes();
                }


                if (response.getImage()!=null && !response.getImage().equals("")){

                    response.setOnLoadImageListener(new AdstirNativeAdResponse.AdstirLoadImageListener() {
                        @Override
                        public void onLoad(byte[] imageAsBytes) {

                            Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                            BitmapDrawable imageDrawable = new BitmapDrawable(activity.getResources(), bmp);

                            // The mapper takes a list of images, so the single mapped image is
                            // wrapped in one.
                            List<NativeAd.Image> images = new ArrayList<>();
                            images.add(new AdstirNativeMappedImage(imageDrawable, Uri.parse(response.getImage()), ADSTIR_SDK_IMAGE_SCALE));
                            mapper.setImages(images);
                            isLoadingImage = false;
                            AdstirNativeMediationAdapter.this.onLoad();
                        }

                        @Override
                        public void onFailed() {
                            AdstirNativeMediationAdapter.this.onFailed(0);
                        }
                    });

                    // Same order as for the icon: flag set, listener attached, then the fetch is
                    // started.
                    isLoadingImage = true;
                    response.getImageAsBytes();
                }

            }

            @Override
            public void onFailed() {
                // No ad was received.
                AdstirNativeMediationAdapter.this.onFailed(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
        // Starts the request; the outcome arrives through the listener set above.
        adstirNativeAd.getAd();
    }

    public void onLoad(){
        // Called after each fetch finishes and returns early until both flags are false, so
        // onAdLoaded is sent only once every started fetch is done.
        if(isLoadingIcon||isLoadingImage) return;

        // Posted to the activity's UI thread, so the AdMob listener runs there whichever thread
        // ran the Adstir callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customEventNativeListener.onAdLoaded(mapper);
            }
        });
    }


    public void onFailed(final int errorCode){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customEventNativeListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    @Override
    public void onDestroy() {
        adstirNativeAd.destroy();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
