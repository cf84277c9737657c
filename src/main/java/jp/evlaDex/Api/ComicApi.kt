/*
 * Wraps each comic API call: most methods fill a URL from ApiUrls and hand an empty response
 * object to request, whose factory creates a ComicJsonBuilder that fetches the URL and reports to
 * the ResultCallback. fetchLatestInfo goes through ComicJsonBuilder.fetchWithCache instead, with
 * its own Volley listeners, and parses the JSON itself with Jackson. Results arrive through the
 * callback rather than as return values.
 */
package jp.evlaDex.Api

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URLEncoder
import jp.evlaDex.Api.JsonUtil.ComicList
import jp.evlaDex.Api.JsonUtil.ComicSeries
import jp.evlaDex.Api.JsonUtil.GenreList
import jp.evlaDex.Api.JsonUtil.HomeResponse
import jp.evlaDex.Api.JsonUtil.PromotionItem
import jp.evlaDex.Api.network.ComicJsonBuilder
import jp.evlaDex.Api.network.JsonBuilderFactory

/**
 * コミックのAPIに関するリクエスト処理
 */
class ComicApi(val context: Context) {

    /**
     * １つのAPIのハンドリングをまとめる
     */
    fun <T : JsonBuilderFactory<T>> request(
        obj: T, callback: ResultCallback<T>, usePostMethod: Boolean, url: String
    ) {
        // The passed object acts only as a factory; the builder it creates, together with its
        // runtime class, is what fetch works with, so T decides the result type.
        val builder: ComicJsonBuilder<T> = obj.create()
        // 生成したビルダーのクラスを渡して取得する
        builder.fetch(context, usePostMethod, url, callback, builder::class.java)
    }

    /**
     * お知らせ内容を取得
     */
    fun fetchLatestInfo(callback: ResultCallback<PromotionItem>) {
        val listener = InfoListListener(callback)
        val errorListener = ErrorCallbackListener(callback)
        // Bypasses request: the raw string response goes to InfoListListener, which parses it, and
        // Volley errors go to ErrorCallbackListener.
        ComicJsonBuilder.fetchWithCache(
            context, false,
            ApiUrls.infosUrl,
            listener, errorListener
        )
    }

    /**
     * アプリ内の共通的な情報を取得
     */
    fun fetchAppTop(callback: ResultCallback<HomeResponse>) {
        request(HomeResponse(), callback, false, ApiUrls.appsTopUrl)
    }

    /**
     * ジャンル別のコミックを取得
     * @param genreId ジャンルId
     * */
    fun fetchComic(genreId: Int, callback: ResultCallback<ComicList>) {
        // Example: genreId 5 gives the base URL plus
        // comics?genre_id=5&sort=-release_date&per-page=30.
        val url = String.format(ApiUrls.genreComicsUrl, genreId)
        request(ComicList(), callback, false, url)
    }

    /**
     * 週Idごとの連載中のコミックを取得
     * @param usePostMethod
     */
    fun fetchWeeklyComics(weekId: Int, usePostMethod: Boolean, callback: ResultCallback<ComicList>) {
        val url = String.format(ApiUrls.weeklyComicsUrl, weekId)
        request(ComicList(), callback, usePostMethod, url)
    }

    /**
     * 新着のコミックを取得
     * @param usePostMethod
     */
    fun fetchNewComics(usePostMethod: Boolean, callback: ResultCallback<ComicList>) {
        request(ComicList(), callback, usePostMethod, ApiUrls.newComicsUrl)
    }

    /**
     * コミック取得
     * @param url コミックURL
     */
    fun fetchByUrl(url: String, callback: ResultCallback<ComicList>) {
        request(ComicList(), callback, false, url)
    }

    /**
     * 検索
     * @param query 検索クエリ
     */
    fun searchComics(query: String, callback: ResultCallback<ComicList>) {
        // The query is URL-encoded as UTF-8 first, so a space becomes + and a character such as &
        // cannot split the query string.
        val url = String.format(ApiUrls.searchUrl, URLEncoder.encode(query, "UTF-8"))
        request(ComicList(), callback, false, url)
    }

    /**
     * 特集の取得
     */
    fun fetchSpecial(profileId: Long, callback: ResultCallback<ComicSeries>) {
        // profileId is a Long, which %d formats just as it does an Int.
        val url = String.format(ApiUrls.specialUrl, profileId)
        request(ComicSeries(), callback, false, url)
    }

    /** ジャンルの取得 */
    fun fetchGenres(registerInDB: Boolean, callback: ResultCallback<GenreList>) {
        // registerInDB goes into the slot the other methods fill with usePostMethod, so it sets
        // that same flag of request.
        request(GenreList(), callback, registerInDB, ApiUrls.genresUrl)
    }

    /**
     * Volleyのエラー時のコールバック
     */
    private class ErrorCallbackListener(val callback: ResultCallback<*>) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            // Passes the Volley error on unchanged; VolleyError is a Throwable, so it fits
            // onError.
            callback.onError(error)
        }
    }

    /**
     * 取得成功時のコールバック
     */
    private class InfoListListener(val callback: ResultCallback<PromotionItem>) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            try {
                val objectMapper = ObjectMapper()
                // Malformed JSON makes readValue throw; the catch reports any exception through
                // onError instead of letting it escape the listener.
                val infos = objectMapper.readValue(response, InfoListTypeReference())
                // Only the first item is used, matching infosUrl's per-page=1; an empty list
                // yields a default PromotionItem rather than an error.
                if (infos.isNotEmpty()) {
                    callback.onSuccess(infos[0].toModel())
                } else {
                    callback.onSuccess(PromotionItem())
                }
            } catch(e: Exception) {
                callback.onError(e)
            }
        }

        /**
         * A subclass is needed so Jackson keeps the List element type at run time.
         */
        private class InfoListTypeReference : TypeReference<List<PromotionItem.PromotionItemResponse>>()
    }
}
