package jp.evlaDex.AdAdapter

/**
 * Readiness check, display and release for a single ad.
 */
interface AdStatusListener {
    fun isReady(): Boolean
    fun show()
    fun release()
}
