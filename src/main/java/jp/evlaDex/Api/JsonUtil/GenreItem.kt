/*
 * Models one genre as a list item with an id, a name and comics; GenreResponse is the raw Jackson
 * form that GenreList converts into it.
 */
package jp.evlaDex.Api.JsonUtil

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import jp.co.welbeno.model.dto.ListableItem

class GenreItem : ListableItem {
    override fun getType(): Int = 5

    @JvmField var id: Int = 0
    @JvmField var name = ""
    @JvmField val comics: MutableList<Comic> = mutableListOf()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GenreResponse @JsonCreator constructor(){
        @JsonProperty("id")
        var id: Int = 0

        // Name and comics stay null when absent, and GenreList turns them into "" and an empty
        // list.
        @JsonProperty("name")
         var name: String? = null

        @JsonProperty("comics")
        var comics: List<Comic.ComicDto>? = null

    }
}
