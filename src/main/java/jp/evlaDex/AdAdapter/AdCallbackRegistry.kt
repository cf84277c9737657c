/*
 * Keeps one list of AdDestroyListener per lifecycle event, filled by ad code and run by the
 * activity and fragment bases. Each list runs in the order of adding, and an entry added twice
 * runs twice.
 */
package jp.evlaDex.AdAdapter

class AdCallbackRegistry {
    private val destroyCallbacks = ArrayList<AdDestroyListener>()

    @JvmField val pauseCallbacks = ArrayList<AdDestroyListener>()
    @JvmField val resumeCallbacks = ArrayList<AdDestroyListener>()

    //特殊処理用
    internal val destroyViewCallbacks = ArrayList<AdDestroyListener>()

    /**
     * Empties the destroy, pause and resume lists; entries in the destroy-view list stay.
     */
    fun clearCallbacks() {
        destroyCallbacks.clear()
        pauseCallbacks.clear()
        resumeCallbacks.clear()
    }

    fun addDestroyCallback(func: AdDestroyListener) {
        destroyCallbacks.add(func)
    }

    fun runDestroyCallbacks() {
        destroyCallbacks.forEach { it.onCallback() }
    }

    fun runPauseCallbacks() {
        pauseCallbacks.forEach { it.onCallback() }
    }

    fun runResumeCallbacks() {
        resumeCallbacks.forEach { it.onCallback() }
    }

    /**
     * 特殊処理用
     */
    fun addDestroyViewCallback(func: AdDestroyListener) {
        destroyViewCallbacks.add(func)
    }
}
