/*
 * Started service that reads a comic master id and an optional ResultReceiver from the start
 * intent's extras, reporting failure to that receiver and stopping itself when the id is unusable.
 */
package jp.co.welbeno.ad

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.ResultReceiver
import jp.co.welbeno.activities.ComicApplication
import jp.co.raltato.comic.util.Logger

class AdInfoUpdateService : Service() {
    companion object {
        private val comicMasterKey = "comic_master"
        private val receiverKey = "receiver"
    }

    /**
     * Kept across starts: if a later intent lacks the key, the previous id stays and passes the
     * check.
     */
    private var mComicMasterId: Long = -1

    private var mResultReceiver: ResultReceiver? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.logDebugMessage("+ onStartCommand(Intent, $flags, $startId)")
        // Runs before the null-intent check and throws if the application has not built its object
        // graph.
        ComicApplication.objectGraph!!.inject(this)

        if (intent == null) return Service.START_NOT_STICKY

        val extras = intent.extras
        if (extras == null) {
            Logger.logErrorMessage("  extras is null error")
            finishWithFailure()
            return Service.START_NOT_STICKY
        }

        if (extras.containsKey(comicMasterKey)) {
            mComicMasterId = extras.getLong(comicMasterKey, -1)
        }

        // A missing key and an explicit negative value both end here.
        if (mComicMasterId < 0) {
            Logger.logErrorMessage("  comic master id is null error")
            finishWithFailure()
            return Service.START_NOT_STICKY
        }

        Logger.logDebugMessage("  comic master id : $mComicMasterId")
        if (extras.containsKey(receiverKey)) {
            mResultReceiver = extras.getParcelable(receiverKey)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun finishWithFailure() {
        // Result code 0 with no data marks failure; nothing is sent if no receiver is stored yet.
        mResultReceiver?.send(0, null)
        stopSelf()
    }
}
