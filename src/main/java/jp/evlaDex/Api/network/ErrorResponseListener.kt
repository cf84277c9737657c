/*
 * Handles Volley failures by HTTP status. A 403 shows the response body as a toast. A 499 sets a
 * maintenance flag in preferences and starts an update check that finishes the activity when the
 * prompt is dismissed. In every case the callback receives the original error afterwards.
 */
package jp.evlaDex.Api.network

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import jp.co.welbeno.R
import jp.co.raltato.comic.util.ApplicationUpdateManager
import jp.co.raltato.comic.util.Preferences
import jp.evlaDex.Api.ResultCallback

internal class ErrorResponseListener<ResultType>(private val context: Context, private val callback: ResultCallback<ResultType>) : Response.ErrorListener {
    override fun onErrorResponse(volleyError: VolleyError) {
        // Any exception here, such as a missing network response or a context that is not an
        // Activity, is printed and swallowed, so the finally block still reports the error.
        try {
            // メンテナンスチェック
            if (volleyError.networkResponse.statusCode == 403) {
                val body : ByteArray = volleyError.networkResponse.data
                val message : String = String(body, Charsets.UTF_8)

                Toast.makeText(context, message,
                        Toast.LENGTH_SHORT).show()
            } else if (volleyError.networkResponse.statusCode == 499) {
                Log.e("tag", "★DokuhaConstant.HttpStatus.MAINTENANCE in ComicJsonBuilder")

                val prefs = Preferences.getInstance()
                prefs.putBoolean2(R.string.pref_key_maintenance_error, true)

                val mainActivity = context as Activity
                val checker = ApplicationUpdateManager(
                        mainActivity, ActivityFinisher(mainActivity))
                checker.checkForUpdate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            callback.onError(volleyError)
        }
    }


}
