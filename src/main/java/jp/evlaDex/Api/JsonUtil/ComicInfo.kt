/*
 * ComicInfo is the stored record for one comic, and ComicInfoJson turns an API comic into it.
 * buildResult reuses the row with the same master id if one exists, overwrites its fields from the
 * JSON, turns second-based timestamps into Date, strips anchor tags from the description and
 * attaches authors and volumes in memory. The comic row itself is not saved here, so the caller
 * decides when it is written. The companion finds rows by master id, with their authors, or those
 * that have volumes.
 */
package jp.evlaDex.Api.JsonUtil

import android.text.TextUtils
import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date
import jp.co.raltato.comic.util.Logger
import jp.evlaDex.Api.network.ComicJsonBuilder

/**
 * コミック情報エンティティ
 */
@Table(name = "ComicInfo")
class ComicInfo : Model() {
    /**
     * Not a column: volumes live only in memory, filled by ComicInfoJson from the response.
     */
    @JvmField val volumes: MutableList<VolumeInfo> = ArrayList()

    @Column(name = "thumbnail")
    @JvmField var mThumbnail: ByteArray? = null

    @Column(name = "comicName")
    @JvmField var mComicName = ""

    @Column(name = "password")
    @JvmField var mPassword = ""

    @Column(name = "copyright")
    @JvmField var mCopyright = ""

    @Column(name = "catchcopy")
    @JvmField var mCatchcopy = ""

    @Column(name = "description")
    @JvmField var mDescription = ""

    @Column(name = "releaseDate")
    @JvmField var mReleaseDate: Date? = null

    @Column(name = "expireDate")
    @JvmField internal var mExpireDate: Date? = null

    @Column(name = "thumbnailUrl")
    @JvmField var mThumbnailUrl = ""

    @Column(name = "lastpage_pr_image_url")
    @JvmField var mLastpagePrImageUrl = ""

    @Column(name = "lastpage_pr_link_android")
    @JvmField var mLastpagePrLinkAndroid = ""

    @Column(name = "genre_id")
    @JvmField var mGenreId: Int = 0

    /**
     * Unique server id; findByMasterId uses it to reuse an existing row instead of inserting a
     * duplicate.
     */
    @Column(name = "comicMasterId", index = true, unique = true)
    @JvmField var mComicMasterId: Long = 0

    @Column(name = "is_completed")
    @JvmField var mIsCompleted: Boolean = false

    @Column(name = "is_latest")
    private var mIsLatest: Boolean = false

    @Column(name = "is_family_safe")
    @JvmField internal var is_family_safe: Boolean = false

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ComicInfoJson @JsonCreator constructor() : ComicJsonBuilder<ComicInfo>() {
        @JsonProperty("id")
        private val id: Long = 0

        @JsonProperty("title")
        private val title: String? = null

        @JsonProperty("copyright")
        private val copyright: String? = null

        @JsonProperty("description")
        private val description: String? = null

        @JsonProperty("catchcopy")
        private val catchcopy: String? = null

        @JsonProperty("password")
        private val password: String? = null

        @JsonProperty("release_date")
        private val releaseDate: String? = null

        @JsonProperty("expiration_date")
        private val expirationDate: String? = null

        @JsonProperty("lastpage_pr_image_url")
        private val lastpagePrImageUrl: String? = null

        @JsonProperty("lastpage_pr_link_android")
        private val lastpagePrLinkAndroid: String? = null

        @JsonProperty("thumbnail_url")
        private val thumbnailUrl: String? = null

        @JsonProperty("authors")
        private val authors: List<Author.AuthorJson>? = null

        @JsonProperty("genre_id")
        private val genreId: Int = 0

        @JsonProperty("comicVolumes")
        private val comicVolumes: List<VolumeInfo.VolumeDto>? = null

        @JsonProperty("is_completed")
        private val isCompleted: Boolean = false

        @JsonProperty("is_latest")
        private val isLatest: Boolean = false

        @JsonProperty("is_family_safe")
        private val isFamilySafe: Boolean = false

        override fun buildResult(): ComicInfo {
            return buildComicInfo()
        }

        private fun buildComicInfo(): ComicInfo {
            Logger.logVerbose(" ComicInfo build")
            // Looking up first keeps one row per master id: a known comic is updated in place, and
            // an unknown one gets a fresh unsaved entity.
            var existComicInfo = ComicInfo.findByMasterId(id)
            existComicInfo = existComicInfo ?: ComicInfo()
            existComicInfo.mComicMasterId = id
            existComicInfo.mComicName = title ?: ""
            existComicInfo.mPassword = password ?: ""
            existComicInfo.mCopyright = copyright ?: ""
            existComicInfo.mCatchcopy = catchcopy ?: ""
            existComicInfo.mGenreId = genreId
            existComicInfo.mLastpagePrImageUrl = lastpagePrImageUrl ?: ""
            existComicInfo.mLastpagePrLinkAndroid = lastpagePrLinkAndroid ?: ""
            existComicInfo.mIsCompleted = isCompleted
            existComicInfo.mIsLatest = isLatest
            existComicInfo.mThumbnailUrl = thumbnailUrl ?: ""
            existComicInfo.is_family_safe = isFamilySafe
            // aタグを除去する（タグ内のテキストは残す）
            val str = description ?: ""
            // Example: <a href="x">Read</a> now becomes Read now; the lazy .*? stops at the first
            // > so only the tag is removed.
            existComicInfo.mDescription = str.replace("<a.*?>".toRegex(), "").replace("</a>", "")

            existComicInfo.mReleaseDate = try {
                // API dates are seconds, hence the factor of 1000 for milliseconds; 1700000000
                // becomes Date(1700000000000). A missing value gives Date(0), and text that is not
                // a number makes toLong throw, which leaves null.
                Date(1000 * (releaseDate?.toLong() ?: 0))
            } catch (e: Exception) {
                null
            }

            existComicInfo.mExpireDate = try {
                // Same conversion; a missing expiration becomes Date(0), which isExpired treats as
                // no expiry.
                Date(1000 * (expirationDate?.toLong() ?: 0))
            } catch (e: Exception) {
                null
            }

            // Authors are replaced only when the response carries an authors list; when it is
            // absent, those loaded by findByMasterId stay.
            if (authors != null) existComicInfo.authors.clear()
            authors?.forEach {
                val entity = it.upsert()
                // Links each author by master id, the same key findByComicId queries.
                entity.mComicInfoId = existComicInfo.mComicMasterId
                existComicInfo.authors.add(entity)
            }

            // Volumes are appended without clearing first, unlike authors.
            if (comicVolumes != null) {
                comicVolumes.forEach {
                    val entity = it.toVolumeInfo(id)
                    existComicInfo.volumes.add(entity)
                }
            }
            return existComicInfo
        }
    }

    fun isExpired(): Boolean {
        // Null and zero both mean no expiry; otherwise the comic counts as expired once the
        // current time passes it, e.g. an expiry of 1000 ms and a now of 2000 ms gives true.
        if (mExpireDate == null) return false

        val expiresDateTime = mExpireDate?.time ?: 0L
        if (expiresDateTime == 0L) return false
        val nowDateTime = Date().time
        return nowDateTime > expiresDateTime
    }


    /**
     * Not a column; filled from Author rows by findByMasterId or from the JSON by ComicInfoJson.
     */
    @JvmField var authors: MutableList<Author> = mutableListOf()

    /**
     * Joins author names with commas and no spaces, e.g. A and B give A,B; no authors give an
     * empty string.
     */
    fun create(): String {
        var authorsStr = ""
        for (author in authors) {
            if (!TextUtils.isEmpty(authorsStr)) {
                authorsStr = "$authorsStr,"
            }
            authorsStr = "$authorsStr${author.mName}"
        }
        return authorsStr
    }

    companion object companion {
        /**
         * マスターIdからコミック情報を取得する
         * @param masterId コミックのマスターId
         * @return 見つからなかった場合はnull
         */
        fun findByMasterId(masterId: Long): ComicInfo? {
            // Loads every row only to log its title; the lookup below is a separate query.
            val comicList = Select().from(ComicInfo::class.java).execute<ComicInfo>()
            comicList?.forEach {
                Logger.logDebug("ComicInfo list title:${it.mComicName}")
            }
            // 該当するコミック情報を取得
            val targetComicInfo = Select().from(ComicInfo::class.java)
                .where("comicMasterId = ?", masterId).executeSingle<ComicInfo>()

            // Authors are not a column, so they are loaded separately by the master id they were
            // linked with.
            if (targetComicInfo != null) {
                val authors = Author.findByComicId(masterId)
                targetComicInfo.authors = authors
            }

            return targetComicInfo
        }

        private fun findAll(): List<ComicInfo> {
            return Select().from(ComicInfo::class.java).execute<ComicInfo>()
        }

        /**
         * ローカルの巻情報が空かを確認
         */
        fun isVolumeListEmpty(localVolumes: List<VolumeInfo>?): Boolean {
            // Null and an empty list both count as empty.
            return localVolumes == null || localVolumes.isEmpty()
        }

        /**
         * 巻情報のあるコミック情報を取得
         */
        fun findWithVolumes() = findAll()
            .filter {
                // Keeps each stored comic for which VolumeInfo.exists reports volumes under its
                // master id.
                VolumeInfo.exists(it.mComicMasterId)
            }
    }
}
