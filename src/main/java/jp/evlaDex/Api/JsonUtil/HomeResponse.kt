/*
 * Holds the home screen's content lists and converts the home API JSON into them. create returns a
 * HomeDto, which Jackson fills from camelCase keys. buildResult then maps each DTO list into a new
 * HomeResponse, converting comics with toComic and building Banner and Banner2 objects field by
 * field. Any list that is missing or null in the JSON stays empty in the result rather than null.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import jp.evlaDex.Api.network.ComicJsonBuilder
import jp.evlaDex.Api.network.JsonBuilderFactory

 class HomeResponse : JsonBuilderFactory<HomeResponse>() {
    @JvmField var banners: MutableList<Banner> = mutableListOf()
    @JvmField var prComics: MutableList<Comic> = mutableListOf()
    @JvmField var rankingComics: MutableList<Comic> = mutableListOf()
    @JvmField var recentlyWeekComics: MutableList<Comic> = mutableListOf()
    @JvmField var recentlyComics: MutableList<Comic> = mutableListOf()
    @JvmField var specials: MutableList<Banner2> = mutableListOf()
    override fun create(): ComicJsonBuilder<HomeResponse> = HomeDto()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeDto @JsonCreator constructor() : ComicJsonBuilder<HomeResponse>() {

        @field:JsonProperty("banners")
        var banners: List<Banner.BannerDto>? = null

        @field:JsonProperty("prComics")
        var prComics: List<Comic.ComicDto>? = null

        @field:JsonProperty("rankingComics")
        var rankingComics: List<Comic.ComicDto>? = null

        @field:JsonProperty("recentlyWeekComics")
        var recentlyWeekComics: List<Comic.ComicDto>? = null

        @field:JsonProperty("recentlyComics")
        var recentlyComics: List<Comic.ComicDto>? = null

        @field:JsonProperty("specials")
        var specials: List<Banner2.BannerResponse>? = null

        public override fun buildResult(): HomeResponse {
            val result = HomeResponse()

            // Priority goes through Banner.setPriority because the field is private; the Android
            // link becomes the banner's url, and null strings become "".
            banners?.forEach {
                result.banners.add(Banner().apply {
                    Banner.setPriority(this, it.priority)
                    this.imageUrl = it.imageUrl ?: ""
                    this.url = it.linkAndroid ?: ""
                })
            }
            prComics?.forEach { result.prComics.add(it.toComic()) }
            rankingComics?.forEach { result.rankingComics.add(it.toComic()) }
            recentlyWeekComics?.forEach { result.recentlyWeekComics.add(it.toComic()) }
            recentlyComics?.forEach { result.recentlyComics.add(it.toComic()) }
            specials?.forEach {
                result.specials.add(Banner2().apply {
                    this.id = it.id
                    this.imageUrl = it.bannerImageUrl ?: ""
                    // The height is scaled by 1.5 and truncated, so a bannerHeight of 101 gives
                    // 151.5, which is stored as 151.
                    this.height = (it.bannerHeight * 1.5f).toInt()
                })
            }
            return result
        }
    }
}
