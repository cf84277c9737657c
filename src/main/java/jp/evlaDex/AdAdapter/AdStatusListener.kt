package jp.evlaDex.AdAdapter

/**
 * Outcome of a screen's load: whether its data arrived, then the success or the failure hook.
 */
interface AdStatusListener {
    fun hasData(): Boolean
    fun onLoaded()
    fun onFailed()
}
