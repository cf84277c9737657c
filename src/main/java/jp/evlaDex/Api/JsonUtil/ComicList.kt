/*
 * Turns a comics-list JSON response into a ComicList. create() hands out a ComicListResponse for
 * Jackson to fill from "comics" and "_links", and buildResult() then converts each comic DTO with
 * toComic() in response order and keeps only the next-page href.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import jp.evlaDex.Api.JsonUtil.paging.PageLink
import jp.evlaDex.Api.JsonUtil.paging.Pagination
import jp.evlaDex.Api.network.ComicJsonBuilder
import jp.evlaDex.Api.network.JsonBuilderFactory

class ComicList : JsonBuilderFactory<ComicList>() {
    @JvmField val comics: MutableList<Comic> = mutableListOf()
    @JvmField var links: Pagination? = null

    /**
     * Each call returns a new, empty builder, so a single ComicList can act as the factory for
     * many parses.
     */
    override fun create(): ComicJsonBuilder<ComicList> {
        return ComicListResponse()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ComicListResponse @JsonCreator constructor() : ComicJsonBuilder<ComicList>(){
        @JsonProperty("comics")
        private var comics: List<Comic.ComicDto>? = null

        @JsonProperty("_links")
        private var links: Pagination.PaginationLinks? = null

        override fun buildResult(): ComicList {
            val comicList = ComicList()
            if(comics != null) {
                for(comic in comics!!){
                    comicList.comics.add(comic.toComic())
                }
            }

            // When "_links" has no "next", links is still set, to a Pagination whose link is null;
            // links stays null only when "_links" is absent.
            if(links != null){
                val pagination = Pagination()
                val link = links!!.next
                if(link != null) {
                    val pageLink = PageLink()

                    // A next entry without an href yields an empty string.
                    pageLink.href = link.href ?: ""
                    pagination.link = pageLink
                }
                comicList.links = pagination
            }
            return comicList
        }
    }
}
