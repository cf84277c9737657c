/*
 * Base activity that passes its destroy, pause and resume events to an AdCallbackRegistry that ad
 * adapters register with.
 */
package jp.evlaDex.AdAdapter

import androidx.appcompat.app.AppCompatActivity

/**
 * 広告用の紐づけをするActivity
 */
open class AdAdapterUserAppCompatActivity : AppCompatActivity() {
    @JvmField protected val adCallbacks = AdCallbackRegistry()

    public override fun onDestroy() {
        super.onDestroy()
        adCallbacks.runDestroyCallbacks()
        // Clearing only after the run lets the destroy listeners fire once, then drops every
        // pause, resume and destroy entry held for this activity.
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
