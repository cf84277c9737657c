/*
 * Dialog fragment base that passes destroy, pause and resume to its registry, running and then
 * clearing the callbacks on destroy; unlike AdAdapterUserFragment it does not run destroy-view
 * callbacks.
 */
package jp.evlaDex.AdAdapter

/**
 * 広告用のコールバックをアダプタから紐づける経路
 * Activity or visible Fragment
 */
open class AdAdapterUserSupportFragment : androidx.fragment.app.DialogFragment() {
    @JvmField protected val adCallbacks = AdCallbackRegistry()

    public override fun onDestroy() {
        super.onDestroy()
        adCallbacks.runDestroyCallbacks()
        adCallbacks.clearCallbacks()
    }

    public override fun onPause() {
        super.onPause()
        adCallbacks.runPauseCallbacks()
    }

    public override fun onResume() {
        super.onResume()
        adCallbacks.runResumeCallbacks()
    }
}
