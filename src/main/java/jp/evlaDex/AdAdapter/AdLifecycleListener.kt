package jp.evlaDex.AdAdapter

/**
 * Load, failure, click and close events for one ad.
 */
interface AdLifecycleListener {
    fun onLoaded()
    fun onFailed()
    fun onClicked()
    fun onClosed()
}
