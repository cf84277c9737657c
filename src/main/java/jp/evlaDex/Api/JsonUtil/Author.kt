/*
 * Stores comic authors in the ActiveAndroid Author table and maps the API's author JSON onto it.
 * AuthorJson.upsert looks up a row by the server id, creates one if none exists, copies the name
 * and saves it; ComicInfo then links the returned entity to a comic. findByComicId reads back the
 * authors linked to one comic's master id.
 */
package jp.evlaDex.Api.JsonUtil

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@Table(name = "Author")
class Author : Model() {

    @Column(name = "name")
    @JvmField var mName: String = ""

    @Column(name = "comicInfoId", onDelete = Column.ForeignKeyAction.CASCADE)
    @JvmField internal var mComicInfoId: Long = 0

    /**
     * Unique, so at most one row exists per server author id; upsert relies on this to update
     * rather than insert.
     */
    @Column(name = "authorId", index = true, unique = true)
    private var mId: Long = 0

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthorJson @JsonCreator constructor() {
        @JsonProperty("name")
        private val name: String? = null

        @JsonProperty("id")
        private val id: Long = 0

        fun upsert(): Author {
            val selectedEntity = Select().from(Author::class.java)
                .where("authorId = ?", id).executeSingle<Author>()

            // A missing row gives a new entity, so the same call covers insert and update.
            val entity = selectedEntity ?: Author()

            //　名前が取れなかった時は空にする
            entity.mName = name ?: ""
            entity.mId = id
            // Saved before ComicInfo sets mComicInfoId on the returned entity, so that link is not
            // part of this save.
            entity.save()
            return entity
        }
    }

    companion object {
        /**
         * コミックIdに紐づく作者を取得
         */
        fun findByComicId(comicInfoId: Long): MutableList<Author> {
            return Select().from(Author::class.java)
                .where("comicInfoId = ?", comicInfoId).execute<Author>()
        }
    }
}
