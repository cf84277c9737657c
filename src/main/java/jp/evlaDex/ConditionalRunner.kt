/*
 * Wraps a request callback so that, once the request answers, a background thread chooses between
 * condition.onLoaded() and condition.onFailed() and may show a network error dialog. The wrapper
 * forwards to the original callback and then opens a latch; a single-thread executor waits on it,
 * then checks the failure flag and condition.hasData(). errorShown, read on the UI thread, keeps
 * the dialog to one until a later success.
 */
package jp.evlaDex

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import jp.co.welbeno.R
import jp.co.raltato.comic.util.Logger
import jp.co.raltato.comic.util.Preferences
import jp.evlaDex.AdAdapter.AdStatusListener
import jp.evlaDex.Api.ResultCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

class ConditionalRunner(private val activity: Activity) {

    private var errorShown: Boolean = false

    /**
     * Forwards first and counts down after, so the caller's callback has finished before the
     * waiting thread checks the result.
     */
    private class LatchedCallback<T>(private val callback: ResultCallback<T>, private val latch: CountDownLatch) : ResultCallback<T> {
        @Volatile
        var failed = false

        override fun onSuccess(value: T) {
            callback.onSuccess(value)
            latch.countDown()
        }

        override fun onError(error: Throwable) {
            failed = true
            callback.onError(error)
            latch.countDown()
        }
    }

    /**
     * The returned callback must reach the request and be called; until then the executor thread
     * stays blocked on the latch.
     */
    fun <T> executeWhen(callback: ResultCallback<T>, condition: AdStatusListener): ResultCallback<T> {
        val service = Executors.newSingleThreadExecutor()
        val latch = CountDownLatch(1)
        val latched = LatchedCallback(callback, latch)

        service.execute {
            try {
                // An interrupt is only logged; the check below still runs with whatever the
                // failure flag holds.
                latch.await()
            } catch (e: InterruptedException) {
                Logger.logErrorMessage(e.toString())
            }

            // A failed request, or one that left no data, takes the failure side; a successful run
            // also allows the next error dialog.
            if (!latched.failed && condition.hasData()) {
                condition.onLoaded()
                errorShown = false
                return@execute
            }

            condition.onFailed()

            // No dialog for a finishing activity or while the maintenance-error preference is set,
            // though onFailed has already run.
            if (activity.isFinishing || Preferences.getInstance().getBoolean(R.string.pref_key_maintenance_error, false)) return@execute

            activity.runOnUiThread(ErrorDialogTask(this))
        }
        // shutdown lets the queued wait run to completion and stops the thread only afterwards.
        service.shutdown()

        return latched
    }

    private class ErrorDialogTask(private val runner: ConditionalRunner) : Runnable {

        private object DismissClickListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        override fun run() {
            // At most one dialog shows until a successful run resets errorShown; dismissing it does
            // not.
            if (runner.errorShown) return

            runner.errorShown = true

            val builder = AlertDialog.Builder(runner.activity)
            builder.setTitle(R.string.network_error_title)
            builder.setMessage(R.string.network_error_description)
            builder.setPositiveButton(android.R.string.ok, DismissClickListener)
            builder.show()
        }
    }
}
