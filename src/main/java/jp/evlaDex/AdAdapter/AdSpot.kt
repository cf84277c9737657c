/*
 * Root of the ad spots; it holds the activity, the spot id and an optional listener, and
 * subclasses start loading in loadAd with the owner's callback registry.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import jp.co.raltato.comic.callbacks.Callback

/**
 * 広告の表示枠(BannerとかFullscreenとか)の機能
 */
abstract class AdSpot(@JvmField val activity: Activity, @JvmField val spotId: String, @JvmField val listener: Callback?) {

    abstract fun loadAd(adCallbacks: AdCallbackRegistry)
}
