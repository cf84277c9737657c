// Stand-in for the Adstir reward-video SDK: load() reports a video ready on the main thread, and
// showRewardVideo() reports it played through, rewarded and closed; nothing is fetched or shown.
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
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onLoad(spotNo);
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
