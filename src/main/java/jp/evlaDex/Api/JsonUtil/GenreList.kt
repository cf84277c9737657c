/*
 * Parses a genres response into GenreItem objects and maps numeric genre ids to GenreType values.
 * create() returns a GenreListResponse for Jackson to fill. buildResult() walks its genres in
 * order, copying the id and name and converting each comic DTO, then sorts each genre's comics
 * with Comic.ComicComparator. The companion GenreTypeMapper holds no state and works apart from
 * parsing.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import jp.co.welbeno.model.dto.GenreType
import jp.evlaDex.Api.network.ComicJsonBuilder
import jp.evlaDex.Api.network.JsonBuilderFactory
import java.util.Collections

class GenreList : JsonBuilderFactory<GenreList>() {
    override fun create(): ComicJsonBuilder<GenreList> {
        return GenreListResponse()
    }

    @JvmField val genres: MutableList<GenreItem> = mutableListOf()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GenreListResponse @JsonCreator constructor(): ComicJsonBuilder<GenreList>() {
        @JsonProperty("genres")
        private var genres: List<GenreItem.GenreResponse>? = null

        override fun buildResult(): GenreList {
            val genreList = GenreList()
            // A missing "genres" key yields a GenreList whose genres list is empty.
            if (genres != null) {
                for(genreRes in genres!!) {
                    val resultGenres = genreList.genres
                    val item = GenreItem()
                    item.id = genreRes.id
                    item.name = genreRes.name ?: ""
                    item.id = genreRes.id

                    // A genre without "comics" keeps an empty list and skips the sort. The sort
                    // works in place, so the final order comes from the comparator and not from
                    // the response.
                    if(genreRes.comics != null) {
                        for(comicDto in genreRes.comics!!){
                            item.comics.add(comicDto.toComic())
                        }

                        Collections.sort(item.comics, Comic.ComicComparator())
                    }

                    resultGenres.add(item)
                }
            }
            return genreList
        }
    }

    companion object GenreTypeMapper {
        /**
         * Ids 1 to 10 each map to their own type. Any other id, such as 0, 11 or a negative one,
         * falls to GENRE_TYPE_NONE; for example, toGenreType(11) returns GENRE_TYPE_NONE.
         */
        fun toGenreType(genreId: Int): GenreType{
            return when(genreId) {
                //恋愛
                1 -> {  GenreType.GENRE_TYPE_LOVE }
                //冒険ファンタジー
                2 -> {  GenreType.GENRE_TYPE_ADVENTURE }
                //ギャグ
                3 -> {  GenreType.GENRE_TYPE_GAG }
                //謎・ミステリーホラー
                4 -> {  GenreType.GENRE_TYPE_MYSTERY }
                //スポーツ
                5 -> {  GenreType.GENRE_TYPE_SPORTS }
                //グルメ
                6 -> {  GenreType.GENRE_TYPE_GOURMET }
                //日常
                7 -> {  GenreType.GENRE_TYPE_EVERYDAY }
                //BL
                8 -> {  GenreType.GENRE_TYPE_BL }
                //TL
                9 -> {  GenreType.GENRE_TYPE_TL }
                //小説
                10 ->{ GenreType.GENRE_TYPE_NOVEL }

                else -> GenreType.GENRE_TYPE_NONE
            }
        }
    }
}
