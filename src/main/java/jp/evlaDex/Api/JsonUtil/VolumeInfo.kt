/*
 * Stores one comic volume as an ActiveAndroid row and derives its download status.
 * VolumeDto.toVolumeInfo merges API JSON into the existing row for the same comicInfoId and
 * volume, or into a new one, without saving it, so the caller saves. The companion works as a
 * repository: it looks rows up by comicId, changes download state, last reading position and
 * download id, and saves. When no row matches, its updates do nothing and its queries return -1 or
 * false. downloadStatus combines comicState, lockFlag and the mReleaseDayDiff that toVolumeInfo
 * computes.
 */
package jp.evlaDex.Api.JsonUtil

import android.content.Context
import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date
import jp.co.welbeno.model.dto.PageInfo

@Table(name = "VolumeInfo")
 class VolumeInfo : Model() {
    public enum class DownloadStatus {
        DOWNLOAD_ENABLE,    // ダウンロード可能
        ANTICIPATE,
        NOT_ANTICIPATE,
        REDOWNLOAD,
        ETCETRA             // その他の場合
    }

    /**
     * Indexed and unique, so findByComicId expects at most one row per comicId.
     */
    @Column(name = "comicId", index = true, unique = true)
    @JvmField public var mComicId: Long = 0

    @Column(name = "comicInfoId")
    @JvmField public var mComicInfoId: Long = 0

    @Column(name = "volume")
    @JvmField public var mVolume: Long = 0

    @Column(name = "volumeName")
    @JvmField public var mVolumeName: String = ""

    @Column(name = "thumbnail_url")
    @JvmField public var mThumbnailUrl: String = ""

    @Column(name = "is_lock")
    private var mIsLock: Boolean = false

    /**
     * Read only by downloadStatus; values 1 and 2 get their own branches there, and any other
     * value falls into the default branches.
     */
    @Column(name = "lock_flag")
    private var mLockFlag: Int = 0

    @Column(name = "pagefile_name")
    private var mPagefileName: String? = null

    @Column(name = "zip_size")
    @JvmField public var mZipSize: Long = 0

    @Column(name = "mPoint")
    private var mPoint: Double = 0.toDouble()

    @Column(name = "mOriginPoint")
    private var mOriginPoint: Double = 0.toDouble()

    @Column(name = "mRentalPoint")
    private var mRentalPoint: Double = 0.toDouble()

    @Column(name = "mOriginRentalPoint")
    private var mOriginRentalPoint: Double = 0.toDouble()

    private var isStoreCampaign: Boolean = false
    private var isRentalCampaign: Boolean = false

    @Column(name = "releaseDate")
    @JvmField public var mReleaseDate: Date? = null

    /**
     * Whole days from today to the release day, plus one, as toVolumeInfo computes it: a release
     * today gives 1, tomorrow gives 2 and yesterday gives 0.
     */
    @Column(name = "release_day_diff")
    @JvmField public var mReleaseDayDiff: Long = 0

    /**
     * Compared by equality against the STATE_ constants; a new row starts at 0, which is
     * STATE_NONE.
     */
    @Column(name = "comicState")
    @JvmField public var mComicState: Int = 0

    @Column(name = "lastAccessDate")
    private var mLastAccessDate: Date? = null

    @Column(name = "last_position")
    private var mLastPosition: Int = 0

    @Column(name = "downloadId")
    @JvmField public var mDownloadId: Long = 0

    /**
     * Computed on each read. A row counts as released here when mReleaseDayDiff > 0, meaning its
     * release day is today or later. In STATE_NONE, lock flag 1 gives ANTICIPATE, and lock flag 2
     * gives ANTICIPATE when released and DOWNLOAD_ENABLE otherwise. Any other flag gives
     * NOT_ANTICIPATE when released and DOWNLOAD_ENABLE otherwise.
     */
    public val downloadStatus: DownloadStatus
        get() {
            val comicState = mComicState
            val isReleased = mReleaseDayDiff > 0

            when (comicState) {
                STATE_NONE -> return when (mLockFlag) {
                    2 -> {
                        if (isReleased) {
                            DownloadStatus.ANTICIPATE
                        } else {
                            DownloadStatus.DOWNLOAD_ENABLE
                        }
                    }
                    1 -> DownloadStatus.ANTICIPATE
                    0 -> if (isReleased) {
                        DownloadStatus.NOT_ANTICIPATE
                    } else {
                        DownloadStatus.DOWNLOAD_ENABLE
                    }
                    else -> if (isReleased) {
                        DownloadStatus.NOT_ANTICIPATE
                    } else {
                        DownloadStatus.DOWNLOAD_ENABLE
                    }
                }
                else -> return when (mLockFlag) {
                    // For any other state, lock flag 1 still gives ANTICIPATE. Flags 0 and 2 give
                    // REDOWNLOAD only when comicState equals STATE_REDOWNLOAD exactly, though flag
                    // 2 gives ANTICIPATE first when released. Everything else is ETCETRA.
                    0 -> if (comicState == STATE_REDOWNLOAD) {
                        DownloadStatus.REDOWNLOAD
                    } else {
                        DownloadStatus.ETCETRA
                    }
                    1 -> DownloadStatus.ANTICIPATE
                    2 -> if (isReleased) {
                        DownloadStatus.ANTICIPATE
                    } else if (comicState == STATE_REDOWNLOAD) {
                        DownloadStatus.REDOWNLOAD
                    } else {
                        DownloadStatus.ETCETRA
                    }
                    else -> DownloadStatus.ETCETRA
                }
            }
        }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class VolumeDto @JsonCreator constructor() {
        @field:JsonProperty("id")
        var comicId: Long = 0

        @field:JsonProperty("volume")
        var volume: Int = 0

        @field:JsonProperty("title")
        var title: String? = null

        @field:JsonProperty("release_date")
        var releaseDate: String? = null

        @field:JsonProperty("thumbnail_url")
        var thumbnailUrl: String? = null

        @field:JsonProperty("is_lock")
        var isLock: Boolean = false

        @field:JsonProperty("lock_flag")
        var lockFlag: Int = 0

        @field:JsonProperty("pagefile_name")
        var pagefileName: String? = null

        @field:JsonProperty("zip_size")
        var zipSize: Long = 0

        @field:JsonProperty("mPoint")
        var point: Double = 0.toDouble()

        @field:JsonProperty("mOriginPoint")
        var originPoint: Double = 0.toDouble()

        @field:JsonProperty("mRentalPoint")
        var rentalPoint: Double = 0.toDouble()

        @field:JsonProperty("mOriginRentalPoint")
        var originRentalPoint: Double = 0.toDouble()

        @field:JsonProperty("mIsStoreCampaign")
        var isStoreCampaign: Boolean = false

        @field:JsonProperty("mIsRentalCampaign")
        var isRentalCampaign: Boolean = false

        /**
         * Looks up the row for this comicInfoId and volume so repeated syncs update one row
         * instead of adding another; mComicState, last position, last access date and download id
         * carry over from that row.
         */
        fun toVolumeInfo(mComicInfoId: Long): VolumeInfo {
            var volume = Select().from(VolumeInfo::class.java)
                    .where("comicInfoId=? AND volume=?", mComicInfoId, this.volume.toLong())
                    .executeSingle<VolumeInfo>()

            if (volume == null) {
                volume = VolumeInfo()
            }

            volume.mComicInfoId = mComicInfoId
            volume.mComicId = comicId
            volume.mVolume = this.volume.toLong()
            volume.mVolumeName = title ?: ""
            volume.mIsLock = isLock
            volume.mLockFlag = lockFlag
            volume.mThumbnailUrl = thumbnailUrl ?: ""

            // release_date is given in seconds; an unparsable value leaves the date unset
            var releaseTime: Date? = null
            try {
                // A null release_date becomes 0 seconds, so the date is the epoch rather than
                // null; 1000 seconds becomes Date(1000000).
                val releaseSeconds = if (releaseDate != null) releaseDate!!.toLong() else 0L
                releaseTime = Date(releaseSeconds * 1000)
            } catch (ignore: Exception) {
            }

            volume.mReleaseDate = releaseTime

            val nowTime = System.currentTimeMillis()
            val releaseDateTime = if (volume.mReleaseDate != null) volume.mReleaseDate!!.time else (0).toLong()
            // Milliseconds per day. Both times are floored to a day boundary with % before
            // subtracting, so the difference is a whole number of days; a release three days ahead
            // gives 3 + 1 = 4.
            val JST = 24L * 60L * 60L * 1000L
            volume.mReleaseDayDiff = (
                    ((releaseDateTime - releaseDateTime % JST) - (nowTime - nowTime % JST))
                            / JST + 1)

            // Must run before mPagefileName is overwritten below. A row already in some download
            // state is marked STATE_REDOWNLOAD when its stored and incoming page file names are
            // both non-empty and differ. A row in STATE_NONE, or a name changing from or to empty,
            // keeps its state.
            if (volume.mComicState != STATE_NONE) {
                val oldFileName = volume.mPagefileName ?: ""
                val newFileName = pagefileName ?: ""
                if (oldFileName != newFileName && oldFileName.isNotEmpty() && newFileName.isNotEmpty()) {
                    volume.mComicState = STATE_REDOWNLOAD
                }
            }

            volume.mPagefileName = pagefileName
            volume.mPoint = point
            volume.mOriginPoint = originPoint
            volume.mRentalPoint = rentalPoint
            volume.mOriginRentalPoint = originRentalPoint
            volume.isStoreCampaign = isStoreCampaign
            volume.isRentalCampaign = isRentalCampaign
            volume.mZipSize = zipSize

            return volume
        }

    }

    companion object repository {

        public val STATE_NONE = 0
        /**
         * The JvmName getters let Java callers use getStateDownloaded(), getStateDownloading() and
         * getStateRedownload().
         */
        @JvmStatic @get:JvmName("getStateDownloaded") public val STATE_DOWNLOADED = 1
        @JvmStatic @get:JvmName("getStateDownloading") public val STATE_DOWNLOADING = 1 shl 4
        private val FLAG_4 = 1 shl 2
        private val FLAG_8 = 1 shl 3
        private val FLAG_256 = 1 shl 8
        private val FLAG_512 = 1 shl 9
        private val FLAG_4096 = 1 shl 12
        @JvmStatic @get:JvmName("getStateRedownload") public val STATE_REDOWNLOAD = 1 shl 13

        /**
         * Returns every volume of a comicInfoId, highest volume number first, or an empty list
         * when there are none.
         */
        public fun listByComicInfoId(comicInfoId: Long): List<VolumeInfo> {
            return Select().from(VolumeInfo::class.java).where("comicInfoId = ?", comicInfoId).orderBy("volume desc").execute<VolumeInfo>()
        }

        public fun findByComicId(comicId: Long): VolumeInfo? {
            return Select().from(VolumeInfo::class.java).where("comicId = ?", comicId).executeSingle<VolumeInfo>()
        }

        private fun findByComicInfoId(comicInfoId: Long): VolumeInfo? {
            return Select().from(VolumeInfo::class.java).where("comicInfoId = ?", comicInfoId).executeSingle<VolumeInfo>()
        }

        /**
         * 作品のDL状態（comicState）がSTATE_NONE以外の作品の数を取得する
         */
        public fun countNotNone(): Long {
            return Select().from(VolumeInfo::class.java).where("comicState <> ?", STATE_NONE).count().toLong()
        }

        /**
         * Also stamps mLastAccessDate with the current time; nothing is saved when no row has this
         * comicId.
         */
        public fun updateLastPosition(comicId: Long, lastPosition: Int) {
            val volume = findByComicId(comicId)

            if (volume != null) {
                volume.mLastPosition = lastPosition
                volume.mLastAccessDate = Date()
                volume.save()
            }
        }

        /**
         * Returns -1 when no row has this comicId, and otherwise the stored position widened to
         * Long.
         */
        public fun getLastPosition(comicId: Long): Long {
            val volume = findByComicId(comicId)

            if (volume != null) {
                return volume.mLastPosition.toLong()
            }
            return -1
        }

        /**
         * Returns the row to STATE_NONE with download id 0, which sends downloadStatus back to its
         * STATE_NONE branches; page data is handled separately through deletePages.
         */
        public fun resetDownload(comicId: Long) {
            val volume = findByComicId(comicId)

            if (volume != null) {
                volume.mComicState = STATE_NONE
                volume.mDownloadId = 0
                volume.save()
            }
        }

        public fun deletePages(context: Context, comicId: Long) {
            PageInfo.deletePagesByComicId(context, comicId)
        }

        /**
         * Also false when no row exists, so false does not prove the volume has a download state.
         */
        public fun isStateNone(comicId: Long): Boolean {
            val volume = findByComicId(comicId)

            if (volume != null) {
                return volume.mComicState == STATE_NONE
            }
            return false
        }

        public fun isRedownload(comicId: Long): Boolean {
            val volume = findByComicId(comicId)

            if (volume != null) {
                return volume.mComicState == STATE_REDOWNLOAD
            }
            return false
        }

        /**
         * Matches the argument against the comicInfoId column through findByComicInfoId, not
         * against comicId.
         */
        public fun exists(comicId: Long): Boolean {
            val volume = findByComicInfoId(comicId)
            return volume != null
        }

        /**
         * Overwrites the whole state value and saves; a missing row is ignored.
         */
        public fun setComicState(comicId: Long, comicState: Int) {
            val volume = findByComicId(comicId)

            if (volume != null) {
                volume.mComicState = comicState
                volume.save()
            }
        }

        public fun setDownloadId(comicId: Long, downloadId: Long) {
            val volume = findByComicId(comicId)

            if (volume != null) {
                volume.mDownloadId = downloadId
                volume.save()
            }
        }

    }


}
