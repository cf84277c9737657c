/*
 * Holds the shared Volley queue; fetchWithCache throws while it is null.
 */
package jp.evlaDex.Api.network

import com.android.volley.RequestQueue

object RequestQueueHolder {
    @JvmField
    var requestQueue: RequestQueue? = null
}
