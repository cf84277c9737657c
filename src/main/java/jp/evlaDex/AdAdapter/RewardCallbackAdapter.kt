/*
 * Forwards reward video events to an AdLifecycleListener: load, reward, finish and failure become
 * onLoaded, onRewarded, onClosed and onFailed. The other four events are ignored.
 */
package jp.evlaDex.AdAdapter

import com.jalreza.videoreward.AdstirVideoRewardListener

class RewardCallbackAdapter internal constructor(private val mListener: AdLifecycleListener) : AdstirVideoRewardListener {

    override fun onStart(adSpotIndex: Int) {}
    override fun onReward(adSpotIndex: Int) {
        mListener.onRewarded()
    }
    override fun onStartFailed(adSpotIndex: Int) {}
    override fun onLoad(adSpotIndex: Int) {
        mListener.onLoaded()
    }
    override fun onRewardCanceled(adSpotIndex: Int) {}
    /**
     * onClosed is reported on onFinished, not onClose. adSpotIndex is dropped in every forward.
     */
    override fun onFinished(adSpotIndex: Int) {
        mListener.onClosed()
    }
    override fun onFailed(adSpotIndex: Int) {
        mListener.onFailed()
    }
    override fun onClose(adSpotIndex: Int) {}

}//class RewardCallbackAdapter
