/*
 * AdSpot for ads embedded in a layout; AdContainerView adds the view from createView as its child
 * after calling loadAd.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import android.view.View
import jp.co.raltato.comic.callbacks.Callback

/**
 * 広告の表示枠(BannerとかFullscreenとか)の機能
 */
abstract class AdViewSpot(activity: Activity, spotId: String, listener: Callback?) : AdSpot(activity, spotId, listener) {
    abstract fun createView(): View

}
