// Stand-in for the Adstir reward-video SDK (an ad service, not served by any registry): only the
// members this app calls.
package com.jalreza.videoreward;

public interface AdstirVideoRewardListener {
    void onLoad(int spotNo);

    void onFailed(int spotNo);

    void onStart(int spotNo);

    void onStartFailed(int spotNo);

    void onFinished(int spotNo);

    void onReward(int spotNo);

    void onRewardCanceled(int spotNo);

    void onClose(int spotNo);
}
