/*
 * Wraps the next-page link of a paged response. PaginationLinks is the Jackson form of "_links",
 * read only for its "next" entry, and it skips unknown keys.
 */
package jp.evlaDex.Api.JsonUtil.paging

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

//"_links": {
//    "next": {
//        "href": "..."
//    }
//}

class Pagination {
    @JvmField var link: PageLink? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaginationLinks @JsonCreator constructor() {
        @JsonProperty("next")
        var next: PageLink.PageLinkResponse? = null
    }
}
