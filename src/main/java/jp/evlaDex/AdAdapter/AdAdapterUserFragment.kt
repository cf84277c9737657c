/*
 * Base fragment that passes destroy, pause, resume and destroy-view events to its
 * AdCallbackRegistry, and empties the registry after running the destroy callbacks.
 */
package jp.evlaDex.AdAdapter

import androidx.fragment.app.Fragment

/**
 * 広告用の紐づけをするFragment
 */
open class AdAdapterUserFragment : Fragment() {
    @JvmField val adCallbacks = AdCallbackRegistry()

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

    public override fun onDestroyView() {
        super.onDestroyView()
        // The registry has no runner for this list, so it is read directly; RecyclerViewOption
        // registers here to detach its adapter.
        adCallbacks.destroyViewCallbacks.forEach { it.onCallback() }
    }
}
