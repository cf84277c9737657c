package jp.evlaDex.AdAdapter

/**
 * Load, failure, reward and close events for one ad.
 */
interface AdLifecycleListener {
    fun onLoaded()
    fun onFailed()
    fun onRewarded()
    fun onClosed()
}
