/*
 * Wraps an Adstir rewarded video in the AdFullscreenSpot contract. The constructor splits the spot
 * string into a media user id and a spot number, initialises the SDK for that spot, then creates
 * and loads the video; results reach the caller only through the supplied listener. loadAd ties
 * the video to the host lifecycle by adding pause, resume and destroy hooks to the registry, and
 * isReady and show both gate on canShow.
 */
package jp.evlaDex.AdAdapter.vendors;

import android.app.Activity;

import com.jalreza.videoreward.AdstirVideoReward;
import com.jalreza.videoreward.AdstirVideoRewardListener;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdDestroyListener;
import jp.evlaDex.AdAdapter.AdFullscreenSpot;

public final class AdstirRewardVideo extends AdFullscreenSpot {
    AdstirVideoReward rewardVideo;

    public AdstirRewardVideo(Activity activity, String str, AdstirVideoRewardListener adstirVideoRewardListener) {
        // The base class gets a callback with empty handlers, so ad events arrive only through the
        // listener.
        super(activity, str, new Callback() {
            @Override // jp.co.raltato.comic.callbacks.Callback
            public final void onComplete() {
            }

            @Override // jp.co.raltato.comic.callbacks.Callback
            public final void onCancel() {
            }

            @Override // jp.co.raltato.comic.callbacks.Callback
            public final void onFailure(String str2) {
            }
        });
        // spot string is "<mediaUserId>@@@@<spotNo>"
        String[] split = str.split("@@@@");
        // For "media1@@@@3", str2 is "media1" and the spot number is 3; without the separator
        // split[1] throws ArrayIndexOutOfBoundsException, and a non-integer second part throws
        // NumberFormatException.
        String str2 = split[0];
        // init takes an int array; this one holds only the spot number also given to the
        // constructor below.
        int[] iArr = {Integer.valueOf(split[1]).intValue()};
        AdstirVideoReward.init(activity, str2, iArr);
        this.rewardVideo = new AdstirVideoReward(activity, str2, iArr[0]);
        // Attached before load so the listener receives the events of this load.
        this.rewardVideo.setAdstirVideoRewardListener(adstirVideoRewardListener);
        this.rewardVideo.load();
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final boolean isReady() {
        return this.rewardVideo.canShow();
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final void loadAd(AdCallbackRegistry adCallbackRegistry) {
        // Each call appends another set of hooks, so calling loadAd twice pauses, resumes and
        // destroys the video twice.
        adCallbackRegistry.pauseCallbacks.add(new AdDestroyListener() {
            @Override // jp.evlaDex.AdAdapter.AdDestroyListener
            public final void onCallback() {
                // The null checks guard the hooks, which run later from the registry.
                if (AdstirRewardVideo.this.rewardVideo != null) {
                    AdstirRewardVideo.this.rewardVideo.pause();
                }
            }
        });
        adCallbackRegistry.resumeCallbacks.add(new AdDestroyListener() {
            @Override // jp.evlaDex.AdAdapter.AdDestroyListener
            public final void onCallback() {
                if (AdstirRewardVideo.this.rewardVideo != null) {
                    AdstirRewardVideo.this.rewardVideo.resume();
                }
            }
        });
        // Destroy goes through addDestroyCallback, while pause and resume are added to the lists
        // directly.
        adCallbackRegistry.addDestroyCallback(new AdDestroyListener() {
            @Override // jp.evlaDex.AdAdapter.AdDestroyListener
            public final void onCallback() {
                if (AdstirRewardVideo.this.rewardVideo != null) {
                    AdstirRewardVideo.this.rewardVideo.destroy();
                }
            }
        });
    }

    @Override // jp.evlaDex.AdAdapter.AdFullscreenSpot
    public final void show() {
        // show does nothing until canShow reports a video is available.
        if (this.rewardVideo.canShow()) {
            this.rewardVideo.showRewardVideo();
        }
    }
}
