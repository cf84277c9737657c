// Stand-in for the Adstir reward-video SDK (an ad service, not served by any registry); nothing is
// fetched or shown. load() reports a video ready (onLoad) on the main thread, and showRewardVideo()
// reports it played through, rewarded and closed (onStart, onFinished, onReward, onClose). With the
// system property ads.standin.fill=false (read at each load) a load fails with onFailed instead.
package com.jalreza.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdstirVideoReward {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int spotNo;
    private AdstirVideoRewardListener listener;
    private boolean loaded;
    private boolean paused;

    public static void init(Activity activity, String mediaUserId, int[] spotNos) {
    }

    public AdstirVideoReward(Activity activity, String mediaUserId, int spotNo) {
        this.spotNo = spotNo;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        this.listener = listener;
    }

    public void load() {
        boolean fill = !"false".equals(System.getProperty("ads.standin.fill"));
        handler.post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onLoad(spotNo);
            } else {
                listener.onFailed(spotNo);
            }
        });
    }

    public boolean canShow() {
        return loaded && !paused;
    }

    public void showRewardVideo() {
        loaded = false;
        if (listener == null) {
            return;
        }
        listener.onStart(spotNo);
        listener.onFinished(spotNo);
        listener.onReward(spotNo);
        listener.onClose(spotNo);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
