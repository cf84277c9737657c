/*
 * Holds a page link's href, with a Jackson DTO whose href stays null when absent; ComicList turns
 * that null into "".
 */
package jp.evlaDex.Api.JsonUtil.paging

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

class PageLink {
    @JvmField var href: String = ""

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageLinkResponse @JsonCreator constructor() {
        @JsonProperty("href")
        var href: String? = null
    }
}
