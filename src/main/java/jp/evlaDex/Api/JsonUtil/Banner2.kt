/*
 * Holds a banner's id, image URL and height, plus a Jackson DTO that reads the snake_case keys of
 * the banner response.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

class Banner2 {
    @JvmField var id: Int = 0
    @JvmField var imageUrl: String = ""
    @JvmField var height: Int = 0

    /**
     * Unknown keys are skipped, and absent keys leave id and height at 0 and the URL null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class BannerResponse @JsonCreator constructor() {
        @JsonProperty("id")
        var id: Int = 0

        @JsonProperty("banner_image_url")
        var bannerImageUrl: String? = null

        @JsonProperty("banner_height")
        var bannerHeight: Int = 0
    }
}
