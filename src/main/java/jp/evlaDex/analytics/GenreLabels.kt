/*
 * Turns a genre ID, via GenreList.toGenreType, into a fixed Japanese label for reports, falling
 * back to "その他" for any type not listed. Activity and fragment names are their runtime simple
 * class names.
 */
package jp.evlaDex.analytics

import android.app.Activity
import androidx.fragment.app.Fragment
import jp.co.welbeno.model.dto.GenreType
import jp.evlaDex.Api.JsonUtil.GenreList

/**
 * 各場面で取得されるレポートタグ情報を返すクラス
 */
object GenreLabels {

	/**
	 * ジャンルIDをもとにリポート、トラッキングで使用するジャンル名を返す
	 * @param genreId ジャンルID
	 */
	fun genreName(genreId: Int): String {
		var ret = ""
		val genreType = GenreList.toGenreType(genreId)

		when (genreType) {
			GenreType.GENRE_TYPE_LOVE -> ret = "恋愛"
			GenreType.GENRE_TYPE_ADVENTURE -> ret = "冒険"
			GenreType.GENRE_TYPE_GAG -> ret = "コメディ"
			GenreType.GENRE_TYPE_MYSTERY -> ret = "サスペンス・ミステリー"
			GenreType.GENRE_TYPE_SPORTS -> ret = "スポーツ"
			GenreType.GENRE_TYPE_GOURMET -> ret = "ペット"
			GenreType.GENRE_TYPE_EVERYDAY -> ret = "ドラマ"
			GenreType.GENRE_TYPE_BL -> ret = "ボーイズラブ"
			GenreType.GENRE_TYPE_TL -> ret = "大人の恋愛"
			GenreType.GENRE_TYPE_NOVEL -> ret = "写真集"
			else -> ret = "その他"
		}
		return ret
	}

	fun activityName(activity: Activity): String {
		// Uses the runtime class, so a subclass instance reports the subclass name rather than the
		// declared type.
		return activity.javaClass.simpleName
	}

	fun fragmentName(fragment: Fragment): String {
		return fragment.javaClass.simpleName
	}
}
