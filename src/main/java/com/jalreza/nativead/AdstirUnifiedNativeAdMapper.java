/*
 * Adapts one AdstirNativeAdResponse to the AdMob unified native format. The constructor copies the
 * response's text fields and rating. For a video response it attaches an AdstirNativeVideoView as
 * the media view and loads it on the UI thread. Impressions and clicks reported by the AdMob SDK
 * are forwarded back to the response.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalreza.nativead.video.AdstirNativeVideoListener;
import com.jalreza.nativead.video.AdstirNativeVideoView;
import com.jalreza.nativead.video.ErrorCode;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public class AdstirUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

    private AdstirNativeAdResponse adstirNativeAdResponse;
    private AdstirNativeVideoView videoView;

    public AdstirUnifiedNativeAdMapper(final AdstirNativeAdResponse response, Context context){
        adstirNativeAdResponse = response;

        this.setHeadline(adstirNativeAdResponse.getTitle());
        this.setBody(adstirNativeAdResponse.getDescription());
        this.setCallToAction(adstirNativeAdResponse.getCta());
        this.setStarRating(adstirNativeAdResponse.getRating());


        // A response counts as video only when its video object reports itself as a video ad,
        // which that class decides by the absence of an alternative image.
        if(response.getVideo()!=null && response.getVideo().isVideoAd()){
            this.setHasVideoContent(true);

            videoView = new AdstirNativeVideoView(context);
            // Every callback of this listener is empty, so no playback event changes the mapper.
            videoView.setAdstirNativeVideoListener(new AdstirNativeVideoListener() {
                @Override
                public void onLoad() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onStartFailed(ErrorCode errorCode) {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailed(ErrorCode errorCode) {

                }
            });

            // The context must be an Activity here; loading is posted to its UI thread because it
            // works on a view.
            Activity activity = (Activity)context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.load(response.getVideo());
                }
            });

            this.setMediaView(videoView);
        }
        else{
            this.setHasVideoContent(false);
        }

        // With both overrides off, the AdMob SDK tracks impressions and clicks itself and reports
        // them through recordImpression and handleClick below.
        this.setOverrideClickHandling(false);
        this.setOverrideImpressionRecording(false);
    }


    @Override
    public void recordImpression() {
        adstirNativeAdResponse.impression();
    }

    @Override
    public void handleClick(View view) {
        adstirNativeAdResponse.click();
    }
}
