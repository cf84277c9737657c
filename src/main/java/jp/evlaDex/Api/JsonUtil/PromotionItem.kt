/*
 * Builds a PromotionItem from a promotion JSON response. create() returns a PromotionItemResponse,
 * Jackson fills it from the snake_case keys, and buildResult() delegates to toModel(), which
 * copies each field across. linkIos and releaseDateText have no public getter here and can be
 * written only through their setters.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import jp.evlaDex.Api.network.ComicJsonBuilder
import jp.evlaDex.Api.network.JsonBuilderFactory

class PromotionItem : JsonBuilderFactory<PromotionItem>() {
    @JvmField var id: Long = 0L
    @JvmField
    var title: String = ""
    @JvmField
    var text: String = ""
    @JvmField
    var linkAndroid: String = ""
    @JvmField var releaseDate: Long = 0L
    private var linkIos: String = ""
    private var releaseDateText: String = ""


    /**
     * For title, text and linkAndroid these setters do the same as a direct field write; toModel()
     * goes through them for every string field.
     */
    fun setTitle(title: String) {this.title = title}
    fun setText(text: String) {this.text = text}
    fun setLinkAndroid(url: String) {this.linkAndroid = url}
    fun setLinkIos(url: String) {this.linkIos = url}
    fun setReleaseDateText(date: String) {this.releaseDateText = date}

    override fun create(): ComicJsonBuilder<PromotionItem> {
        return PromotionItemResponse()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PromotionItemResponse @JsonCreator constructor(): ComicJsonBuilder<PromotionItem>() {
        @JsonProperty ("id")
        /**
         * An absent id or release_date leaves 0 in the model.
         */
        private var id: Long = 0

        @JsonProperty  ("title")
        private val title : String  = ""

        @JsonProperty ("text")
        private val text : String   = ""

        @JsonProperty ("link_android")
        private val linkAndroid : String   = ""

        @JsonProperty ("release_date")
        private var releaseDate: Long = 0L

        @JsonProperty ("link_ios")
        private var linkIos: String? = null

        @JsonProperty ("release_date_text")
        private var releaseDateText: String? = null


        /**
         * toModel() is public, so code holding the DTO type can convert it directly; both paths
         * give the same PromotionItem.
         */
        override fun buildResult(): PromotionItem {
            return toModel()
        }

        fun toModel(): PromotionItem {
            val promotionItem = PromotionItem()
            promotionItem.id = id
            promotionItem.setTitle(title)
            promotionItem.setText(text)
            promotionItem.setLinkAndroid(linkAndroid)
            promotionItem.releaseDate = releaseDate
            // A null or absent link_ios or release_date_text becomes "".
            promotionItem.setLinkIos(linkIos ?: "")
            promotionItem.setReleaseDateText(releaseDateText ?: "")

            return promotionItem
        }
    }
}
