/*
 * Holds a banner's priority, image URL and link, with a JSON DTO and a priority comparator.
 * Because priority is private, the companion's getPriority and setPriority are how other code
 * reads and writes it, including BannerPriorityComparator and the home response builder.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

public class Banner {
    /**
     * Private, so only reachable through the companion accessors; stays 0 when a banner is built
     * without setting it.
     */
    private var priority: Long = 0
    @JvmField public var imageUrl: String = ""
    @JvmField public var url: String = ""

    override fun toString(): String {
        return "priority=$priority, img_url=$imageUrl, url=${url}"
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BannerDto @JsonCreator constructor() {
        @field:JsonProperty("priority")
        var priority: Long = 0

        @field:JsonProperty("image_url")
        var imageUrl: String? = null

        @field:JsonProperty("link_android")
        var linkAndroid: String? = null
    }

    /**
     * Orders banners by ascending priority, so a banner with priority 1 sorts before one with
     * priority 5.
     */
    public class BannerPriorityComparator : Comparator<Banner> {
        override fun compare(info1: Banner, info2: Banner): Int {
            return Banner.getPriority(info1).compareTo(Banner.getPriority(info2))
        }
    }

    companion object {
        /**
         * method getPriority
         *
         * @param bnr Banner
         * @return long
         */
        public fun getPriority(bnr: Banner): Long {
            return bnr.priority
        }

        /**
         * method setPriority
         *
         * @param priority Long
         */
        public fun setPriority(bnr: Banner, priority: Long) {
            bnr.priority = priority
        }
    }
}
