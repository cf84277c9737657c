/*
 * Models one comic listing entry, filled from API JSON through ComicDto.toComic, which copies each
 * field and turns JSON nulls into empty strings or zeros so the Comic fields are never null.
 * Nested comparators order lists by daily or weekly downloads, priority or release date, and the
 * companion sorts a given list in place with two of them. getType reports the listing type, and
 * getAuthorNames joins the author names for display.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Collections
import jp.co.welbeno.model.dto.ListableItem

 class Comic : ListableItem {
    @JvmField var id: Long = 0
    @JvmField var priority: Long = 0
    @JvmField var releaseDate: Long = 0
    @JvmField var expirationDate: Long = 0
    @JvmField var genreId: Long = 0
    @JvmField var isCompleted: Boolean = false
    @JvmField var isLatest: Boolean = false
    @JvmField var isVolumeLatest: Boolean = false
    @JvmField var downloadCountDaily: Long = 0
    @JvmField var downloadCountWeekly: Long = 0
    @JvmField var downloadCountMonthly: Long = 0
    @JvmField var downloadCountTotal: Long = 0
    @JvmField var businessModelType: Int = 0
    @JvmField var title: String = ""
    @JvmField var copyright: String = ""
    @JvmField var catchcopy: String = ""
    @JvmField var releaseDateText: String = ""
    @JvmField var expirationDateText: String = ""
    @JvmField var thumbnailUrl: String = ""
    @JvmField var genreName: String = ""
    @JvmField var authors: MutableList<Author> = mutableListOf()
    /**
     * Defaults to -1, and nothing in this class sets it, so it stays -1 unless a caller assigns a
     * rank.
     */
    @JvmField var ranking: Long = -1
    /**
     * Value that getType returns for ListableItem; it is 3 unless a caller changes it.
     */
    @JvmField var type: Int = 3
    override fun getType(): Int = type

    /**
     * Joins each author's mName with commas and no spaces, so authors A and B give "A,B" and no
     * authors give an empty string. A comma is added only once names is non-empty, so an empty
     * first name adds no leading comma.
     */
    fun getAuthorNames(): String {
        var names = ""
        for (author in authors) {
            if (names != "") {
                names += ","
            }
            names += author.mName
        }
        return names
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ComicDto @JsonCreator constructor() {
        @field:JsonProperty("id")
        var id: Long = 0

        @field:JsonProperty("title")
        var title: String? = null

        @field:JsonProperty("copyright")
        var copyright: String? = null

        @field:JsonProperty("catchcopy")
        var catchcopy: String? = null

        @field:JsonProperty("priority")
        var priority: Long = 0

        @field:JsonProperty("release_date")
        var releaseDate: Long = 0

        @field:JsonProperty("expiration_date")
        var expirationDate: Long = 0

        @field:JsonProperty("release_date_text")
        var releaseDateText: String? = null

        @field:JsonProperty("expiration_date_text")
        var expirationDateText: String? = null

        @field:JsonProperty("thumbnail_url")
        var thumbnailUrl: String? = null

        @field:JsonProperty("genre_id")
        var genreId: Long = 0

        @field:JsonProperty("genre_name")
        var genreName: String? = null

        @field:JsonProperty("authors")
        var authors: List<Author.AuthorJson>? = null

        @field:JsonProperty("is_completed")
        var isCompleted: Boolean = false

        @field:JsonProperty("is_latest")
        var isLatest: Boolean = false

        @field:JsonProperty("is_volume_latest")
        var isVolumeLatest: Boolean = false

        @field:JsonProperty("download_count_daily")
        var downloadCountDaily: Long? = null

        @field:JsonProperty("download_count_weekly")
        var downloadCountWeekly: Long? = null

        @field:JsonProperty("download_count_monthly")
        var downloadCountMonthly: Long? = null

        @field:JsonProperty("download_count_total")
        var downloadCountTotal: Long? = null

        @field:JsonProperty("business_model_type")
        var businessModelType: Int? = null

        /**
         * Builds a fresh Comic on every call; download counts and business model type are nullable
         * in JSON and fall back to 0, while missing strings become "".
         */
        fun toComic(): Comic {
            val comic = Comic()
            comic.id = id
            comic.title = title ?: ""
            comic.copyright = copyright ?: ""
            comic.catchcopy = catchcopy ?: ""
            comic.priority = priority
            comic.releaseDate = releaseDate
            comic.expirationDate = expirationDate
            comic.releaseDateText = releaseDateText ?: ""
            comic.expirationDateText = expirationDateText ?: ""
            comic.thumbnailUrl = thumbnailUrl ?: ""
            comic.genreId = genreId
            comic.genreName = genreName ?: ""

            // A null author list leaves comic.authors empty; otherwise each AuthorJson goes
            // through upsert and the returned Author is appended in JSON order.
            authors?.forEach { comic.authors.add(it.upsert()) }

            comic.isCompleted = isCompleted
            comic.isLatest = isLatest
            comic.isVolumeLatest = isVolumeLatest
            comic.downloadCountDaily = if (downloadCountDaily == null) 0 else downloadCountDaily as Long
            comic.downloadCountWeekly = if (downloadCountWeekly == null) 0 else downloadCountWeekly as Long
            comic.downloadCountMonthly = if (downloadCountMonthly == null) 0 else downloadCountMonthly as Long
            comic.downloadCountTotal = if (downloadCountTotal == null) 0 else downloadCountTotal as Long
            comic.businessModelType = if (businessModelType == null) 0 else businessModelType as Int

            return comic
        }
    }

    /**
     * Higher daily download counts sort first: with info1 at 10 and info2 at 3, the result is 3 -
     * 10 = -7, so info1 comes first.
     */
    class DailyDownloadComparator : Comparator<Comic> {
        override fun compare(info1: Comic, info2: Comic): Int {
            return (info2.downloadCountDaily - info1.downloadCountDaily).toInt()
        }
    }

    /**
     * Ascending priority, so lower values sort first.
     */
    class PriorityComparator : Comparator<Comic> {
        override fun compare(info1: Comic, info2: Comic): Int {
            return (info1.priority - info2.priority).toInt()
        }
    }

    /**
     * Newest releaseDate first; when two comics share a release date, the one with more daily
     * downloads comes first.
     */
    class ComicComparator : Comparator<Comic> {
        override fun compare(info1: Comic, info2: Comic): Int {
            val releaseDiff = (info2.releaseDate - info1.releaseDate).toInt()
            if (releaseDiff == 0) {
                return (info2.downloadCountDaily - info1.downloadCountDaily).toInt()
            }
            return releaseDiff
        }
    }

    class ReleaseDateDescComparator : Comparator<Comic> {
        override fun compare(info1: Comic, info2: Comic): Int {
            return (info2.releaseDate - info1.releaseDate).toInt()
        }
    }

    class WeeklyDownloadComparator : Comparator<Comic> {
        override fun compare(info1: Comic, info2: Comic): Int {
            return (info2.downloadCountWeekly - info1.downloadCountWeekly).toInt()
        }
    }

    companion object {
        private val TYPE_32 = 32
        private val TYPE_31 = 31
        private val TYPE_30 = 30
        private val TYPE_29 = 29

        /**
         * Sorts the passed list in place and returns that same list, so callers must pass a list
         * that is mutable at runtime.
         */
        fun sortByDailyDownload(comics: List<Comic>): List<Comic> {
            Collections.sort(comics, DailyDownloadComparator())
            return comics
        }

        /**
         * Same in-place behaviour as sortByDailyDownload, ordered by weekly counts with the
         * highest first.
         */
        fun sortByWeeklyDownload(comics: List<Comic>): List<Comic> {
            Collections.sort(comics, WeeklyDownloadComparator())
            return comics
        }
    }
}
