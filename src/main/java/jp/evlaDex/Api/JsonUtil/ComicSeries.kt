/*
 * Maps a comic-series response to a ComicSeries. create() returns a ComicSeriesResponse for
 * Jackson to fill from "comics" and "cover_image_url", and buildResult() copies the cover URL and
 * converts each comic DTO in response order.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import jp.evlaDex.Api.network.ComicJsonBuilder
import jp.evlaDex.Api.network.JsonBuilderFactory

class ComicSeries : JsonBuilderFactory<ComicSeries>() {
    @JvmField val comics: MutableList<Comic> = mutableListOf()
    @JvmField var coverImageUrl = ""

    override fun create(): ComicJsonBuilder<ComicSeries> {
        return ComicSeriesResponse()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ComicSeriesResponse @JsonCreator constructor() : ComicJsonBuilder<ComicSeries>() {
        @JsonProperty("comics")
        private var comics: List<Comic.ComicDto>? = null

        @JsonProperty("cover_image_url")
        private var coverImageUrl: String? = null

        override fun buildResult(): ComicSeries {
            val comicSeries = ComicSeries()
            // A missing or null cover_image_url becomes an empty string.
            comicSeries.coverImageUrl = coverImageUrl ?: ""
            // A null or absent "comics" leaves the series' list empty rather than failing.
            if(comics != null){
                for(comicDto in comics!!) {
                    comicSeries.comics.add(comicDto.toComic())
                }
            }
            return comicSeries
        }
    }
}
