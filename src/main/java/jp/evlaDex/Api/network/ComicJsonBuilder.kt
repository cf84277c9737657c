/*
 * Fetches JSON from a URL or from the HTTP cache, parses it with Jackson into a ComicJsonBuilder
 * subclass, and passes that object's buildResult output to a ResultCallback. fetch connects a
 * parsing listener and an ErrorResponseListener to fetchWithCache. fetchWithCache either replays
 * cached text or queues a Volley request on RequestQueueHolder's queue. The class passed as
 * responseClass must itself extend ComicJsonBuilder, because the parsed object is cast to it
 * before buildResult is called.
 */
package jp.evlaDex.Api.network

import android.content.Context
import com.android.volley.Response
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.welbeno.content.ApiStringRequest
import jp.co.welbeno.model.dto.HttpCache
import jp.evlaDex.Api.ResultCallback

/**
 * 取得したJSONをJacksonでパースし、結果を構築するクラスの基底クラス
 */
abstract class ComicJsonBuilder<ResultType> {
    // 仮想メソッドとして最終的に結果を構築するメソッドを用意
    // サブクラスで必ずオーバライドすること
    protected abstract fun buildResult(): ResultType

    // 自分の存在するContext , 取得（キャッシュ）対象のURL, 通信結果をラップするコールバック、取得JSONからParseする対象のクラスを渡す
    fun fetch(context: Context, useCache: Boolean, url: String, resultCallback: ResultCallback<ResultType>, responseClass: Class<*>) {
        val listener = JsonResponseListener<ResultType>(responseClass, resultCallback)
        val errorListener = Response.ErrorListener { volleyError -> ErrorResponseListener<ResultType>(context, resultCallback).onErrorResponse(volleyError) }
        ComicJsonBuilder.fetchWithCache(context, useCache, url, listener, errorListener)
    }



    companion object{
        fun fetchWithCache(context: Context, useCache: Boolean, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) {
            var cacheData : String? = null
            if (useCache) {
                cacheData = HttpCache.getCache(url)

                // On a cache hit the listener runs on a newly started thread, not the caller's
                // thread, and no request is sent.
                if (cacheData != null) {
                    val thread = Thread(Runnable {
                        listener.onResponse(cacheData)
                    })
                    thread.start()
                    return
                }
            }
            val request = ApiStringRequest(context, url, listener, errorListener)

            val queue = RequestQueueHolder.requestQueue
            // Throws while the shared queue is still null, so it must be assigned before the first
            // uncached fetch.
            if( queue == null || queue.add(request) == null) throw Exception("RequestQueueが初期化されていません")
        }

    }

    private class JsonResponseListener<ResultType>(private val cls: Class<*>, private val callback: ResultCallback<ResultType>) : Response.Listener<String> {
        override fun onResponse(response: String?) {
            val mapper = ObjectMapper()
            try {
                // Parse errors, a class that is not a ComicJsonBuilder, and failures inside
                // buildResult all end in onError instead of onSuccess.
                val result = mapper.readValue(response, cls) as ComicJsonBuilder<ResultType>
                callback.onSuccess(result.buildResult())
            } catch (t: Throwable) {
                callback.onError(t)
            }
        }
    }
}
