/*
 * Closes the given activity once the update prompt it listens to is dismissed.
 */
package jp.evlaDex.Api.network

import android.app.Activity
import jp.co.raltato.comic.util.ApplicationUpdateManager

class ActivityFinisher(private val activity: Activity) : ApplicationUpdateManager.UpdateListener {
    override fun onUpdateDismissed() {
        activity.finish()
    }
}
