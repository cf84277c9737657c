/*
 * Extends AdSpot with show and isReady, for spots that are displayed by a call rather than added
 * as a view the way AdViewSpot is.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import jp.co.raltato.comic.callbacks.Callback

/**
 * 広告の表示枠(BannerとかFullscreenとか)の機能
 */
abstract class AdFullscreenSpot(activity: Activity, spotId: String, listener: Callback?) : AdSpot(activity, spotId, listener) {

    abstract fun show()

    abstract fun isReady(): Boolean
}
