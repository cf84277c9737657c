/*
 * Builds every API endpoint string from one base URL when the object is first used; callers fill
 * the %d and %s placeholders with String.format before sending a request.
 */
package jp.evlaDex.Api

/**
 * エンドポイントを集約
 */
object ApiUrls {
    // The system property comic.api.base_url (read once) points the app at another server.
    private val baseUrl = System.getProperty("comic.api.base_url", "https://api.reader-service.example/")

    // 取得処理
    val appsTopUrl = baseUrl + "apps/top"
    val genresUrl = baseUrl + "genres"
    val newComicsUrl = baseUrl + "comics?sort=-release_date&per-page=30"
    /**
     * %d in the comic, special, genre, weekly and download URLs takes a number, and %s in the
     * search URL takes text that the caller URL-encodes first.
     */
    @JvmStatic val comicUrl = baseUrl + "comics/%d"
    val specialUrl = baseUrl + "specials/%d"
    val searchUrl = baseUrl + "comics/search?query=%s"
    val genreComicsUrl = baseUrl + "comics?genre_id=%d&sort=-release_date&per-page=30"
    val weeklyComicsUrl = baseUrl + "comics?week_id=%d&sort=-release_date&per-page=30&is_completed=0"
    val popularComicsUrl = baseUrl + "comics?sort=-download_count_weekly&per-page=30&page=1"
    val infosUrl = baseUrl + "infos?sort=-release_date&per-page=1"

    // ダウンロード処理
    @JvmStatic val volumeDownloadUrl = baseUrl + "comic-volumes/%d/download"

    // お知らせ処理
    private val noticeListUrl    = baseUrl + "notice/getList"
    private val noticeDialogStatusUrl = baseUrl + "notice/getDialogStatusWeb"

    /**
     * Two %s slots, filled in order with the login flag and then the user id.
     */
    @JvmStatic val loginParamsFormat = "isLogin=%s&dokuha_user_id=%s"
}
