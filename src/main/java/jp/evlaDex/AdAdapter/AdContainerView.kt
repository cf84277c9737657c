/*
 * Frame layout that picks an ad adapter from the AdType given to its constructor, sizes it from
 * the screen where the adapter takes a size, loads it and adds the adapter's view as its child.
 * All of this runs in init. A wrapper callback passes the adapter's failure, completion and cancel
 * to the caller's listener. loadAd receives the owner's AdCallbackRegistry and runs before
 * createView.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdSize
import com.socdm.d.adgeneration.ADG
import jp.co.raltato.comic.callbacks.Callback
import jp.co.raltato.comic.util.DisplayUtil
import jp.evlaDex.AdAdapter.adapters.AdMobBannerAdapter
import jp.evlaDex.AdAdapter.adapters.AdgBannerAdapter
import jp.evlaDex.AdAdapter.adapters.AppLovinAdapter
import jp.evlaDex.AdAdapter.adapters.BlankAdAdapter
import jp.evlaDex.AdAdapter.adapters.DummyAdAdapter
import jp.evlaDex.AdAdapter.adapters.FiveBannerAdapter
import jp.evlaDex.AdAdapter.adapters.FiveVideoAdapter
import jp.evlaDex.AdAdapter.adapters.PlaceholderAdapter
import jp.evlaDex.AdAdapter.adapters.PublisherAdBannerAdapter
import jp.evlaDex.AdAdapter.adapters.VideoAdAdapter
import jp.evlaDex.AdAdapter.adg.NativeAdAdapter

//広告の種類に応じた表示枠を生成して載せるView
class AdContainerView(
    val activity: Activity,
    val adnetType: AdType,
    val spotId: String,
    val adUser: AdCallbackRegistry,
    val listener: Callback
) : FrameLayout(activity) {

    enum class AdType {
        FiveW320H180,
        FiveW320H180FullWidth,
        FiveCustom,
        ApplovinVideo,
        ApplovinVideoFullSize,
        ApplovinFullscreen,
        ZucksFullscreen,
        ZucksBanner,
        AppVador,
        AdMobBanner,
        AdMobRect,
        AdMobDFPBanner,
        AdMobDFPRect,
        AdgNativeList,
        AdgNativeCollection,
        AdgBanner,
        AdgRect,
        AdgWall,
        AdMobInterstitial,
        AdMobDFPInterstitial,
        None
    }

    /**
     * Assigned once in init by the when below; its AdViewSpot type guarantees a createView to
     * call.
     */
    private val adSpot: AdViewSpot

    init {

        // Wrap-content, so the container takes the size of the adapter's view.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Adapters get this wrapper rather than listener itself; each outcome is passed on
        // unchanged.
        val callback = object : Callback {
            override fun onFailure(s: String?) {
                listener.onFailure(s)
            }

            override fun onComplete() {
                listener.onComplete()
            }

            override fun onCancel() {
                listener.onCancel()
            }
        }

        adSpot = when(adnetType) {
            // Both Five video types use the same adapter; the last argument is false here and true
            // for the FullWidth type.
            AdType.FiveW320H180 -> FiveVideoAdapter(activity, spotId, callback, false)
            AdType.FiveW320H180FullWidth -> FiveVideoAdapter(activity, spotId, callback, true)
            AdType.FiveCustom -> FiveBannerAdapter(activity, spotId, callback)
            AdType.ApplovinVideoFullSize -> {

                // Full screen width and half the height; for example, a 1080x1920 screen gives a
                // 1080x960 frame.
                val screenSize = DisplayUtil.getScreenSize(activity)
                val targetWidth = screenSize.x / 1
                val targetHeight = screenSize.y / 2
                val size = Point(targetWidth, targetHeight)
                VideoAdAdapter(activity, spotId, callback, size)
            }
            AdType.ApplovinVideo -> {

                val screenSize = DisplayUtil.getScreenSize(activity)
                val targetWidth = screenSize.x / 2
                // Scales a 320x180 frame by the smaller of half-width/320 and height/180, but the
                // final width is the full screen width. For example, on 1080x1920 targetWidth is
                // 540, the scale is min(1.6875, 10.67) = 1.6875, the height is 303.75, truncated
                // to 303, and the frame is 1080x303.
                val targetHeight = 180.0 * minOf(targetWidth / 320.0, screenSize.y / 180.0)
                val size = Point(screenSize.x / 1, targetHeight.toInt())
                VideoAdAdapter(activity, spotId, callback, size)
            }
            AdType.ApplovinFullscreen->{
                val rectangle = Rect()
                val window = activity.window
                // The top of the window's visible display frame is taken as the status bar height.
                window.decorView.getWindowVisibleDisplayFrame(rectangle)
                val statusBarHeight = rectangle.top
                var bannerHeight = AdSize.BANNER.getHeightInPixels(activity)
                val screenSize = DisplayUtil.getScreenSize(activity)
                val targetWidth = screenSize.x
                // Leaves room for one standard banner. For example, a 1920 px screen with a top of
                // 72 and a 150 px banner gives 1920 - 72 - 150 = 1698.
                val targetHeight = screenSize.y - statusBarHeight - bannerHeight
                val size = Point(targetWidth, targetHeight)
                AppLovinAdapter(activity, spotId, callback, size)
            }
            AdType.ZucksFullscreen->{
                val rectangle = Rect()
                val window = activity.window
                window.decorView.getWindowVisibleDisplayFrame(rectangle)
                val statusBarHeight = rectangle.top
                var bannerHeight = AdSize.BANNER.getHeightInPixels(activity)
                val screenSize = DisplayUtil.getScreenSize(activity)
                val targetWidth = screenSize.x
                val targetHeight = screenSize.y - statusBarHeight - bannerHeight
                val size = Point(targetWidth, targetHeight)
                DummyAdAdapter(activity, spotId, callback)
            }
            AdType.ZucksBanner-> {
                BlankAdAdapter(activity, spotId, callback)
            }
            AdType.AppVador -> {

                // The same full-width, half-height frame as ApplovinVideoFullSize, given to
                // PlaceholderAdapter.
                val screenSize = DisplayUtil.getScreenSize(activity)
                val targetWidth = screenSize.x / 1
                val targetHeight = screenSize.y / 2
                val size = Point(targetWidth, targetHeight)
                PlaceholderAdapter(activity, spotId, callback, size)
            }
            // The AdMob types pass the standard banner or medium-rectangle AdSize; the DFP types
            // use PublisherAdBannerAdapter with the same two sizes.
            AdType.AdMobBanner-> {
                AdMobBannerAdapter(activity, spotId, callback, AdSize.BANNER)
            }
            AdType.AdMobRect-> {
                AdMobBannerAdapter(activity, spotId, callback, AdSize.MEDIUM_RECTANGLE)
            }
            AdType.AdMobDFPBanner-> {
                PublisherAdBannerAdapter(activity, spotId, callback, AdSize.BANNER)
            }
            AdType.AdMobDFPRect-> {
                PublisherAdBannerAdapter(activity, spotId, callback, AdSize.MEDIUM_RECTANGLE)
            }
            AdType.AdgNativeList -> {
                throw Error("まだ実装してない")
            }
            AdType.AdgNativeCollection-> {
                NativeAdAdapter(activity, spotId, callback)
            }
            // The ADG banner uses frame size SP and the rect type uses RECT.
            AdType.AdgBanner-> {
                AdgBannerAdapter(activity, spotId, callback, ADG.AdFrameSize.SP)
            }
            AdType.AdgRect-> {
                AdgBannerAdapter(activity, spotId, callback, ADG.AdFrameSize.RECT)
            }
            AdType.AdgWall-> {
                throw Error("まだ実装してない")
            }
            else -> throw Error ("まだ実装してない")
        }

        // The adapter gets the owner's registry here, so anything it registers follows the owner's
        // lifecycle.
        adSpot.loadAd(adUser)

        // createView runs twice, once for the check and once for addView, so the child added is
        // whatever the second call returns.
        if(adSpot.createView()!= null) {
            addView(adSpot.createView())
        }
    }
}
