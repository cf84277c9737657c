/*
 * Jackson-bound image banner with an image URL, a link URL and a priority; unknown keys are
 * skipped, and absent keys leave nulls or a priority of 0.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ImageBanner  {
    companion object ImageBannerMarker
    @JsonProperty("img_url")
    @JvmField var imageUrl: String? = null

    @JsonProperty("url")
    @JvmField var url: String? = null

    @JsonProperty("priority")
    @JvmField var priority: Long = 0


}
