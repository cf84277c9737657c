/*
 * Shows one native ad inside a FrameLayout that createView returns after setting the spot id and
 * restarting the ADG manager. The container first holds a placeholder copy of the item layout with
 * a default thumbnail, then an empty full-size frame stacked over it. When ADG delivers a native
 * ad, bindAd fills a separate inflated copy of the layout with its icon URL, title and
 * description. It then puts that copy in the frame and hands it to ADG. Failed loads are retried
 * unless the failure is a missing connection.
 */
package jp.evlaDex.AdAdapter.adg

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGInformationIconView
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import jp.co.welbeno.R
import jp.co.welbeno.adapters.ListableItemAdapter
import jp.co.raltato.comic.callbacks.Callback
import jp.co.raltato.comic.util.Logger
import jp.evlaDex.AdAdapter.AdCallbackRegistry
import jp.evlaDex.AdAdapter.AdViewSpot

class NativeAdAdapter(activity: Activity, spotId: String, callback: Callback) :
    AdViewSpot(activity, spotId, callback) {
    /**
     * Declared first because the properties below take their context from it, and Kotlin
     * initializes properties in declaration order.
     */
    private val container: FrameLayout = FrameLayout(activity).also {
        it.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    /**
     * Inflated without a parent so bindAd can add it to adContainer; a View can have only one
     * parent, which is why bindAd clears adContainer before adding it.
     */
    private val adView: View = LayoutInflater.from(container.context)
        .inflate(R.layout.item_adg_nad, null)
    /**
     * The value kept is the FrameLayout produced by run, not this inflated copy; the copy stays in
     * container only as the placeholder.
     */
    private val adContainer: ViewGroup = LayoutInflater.from(container.context)
        .inflate(R.layout.item_adg_nad, null).also {
           val image =
               it.findViewById<ImageView>(R.id.image_thumbnail)
            val imageLoader = Picasso.with(image.context)
            val thumbNull = R.drawable.thumb_null
            // A zero id makes this property initializer throw, so construction fails.
            if (thumbNull == 0) {
                throw IllegalArgumentException("Resource ID must not be zero.")
            }
            imageLoader.load(thumbNull).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null)
               .into(image, null)
           it.visibility = View.VISIBLE
           container.addView(it)
        }.run {
            // Added to container after the placeholder, so anything later put in it draws above
            // the placeholder.
            val layout = FrameLayout(container.context).also {
                it.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            container.addView(layout)
            layout
        }
    /**
     * Its listener calls adManager.start() from a callback, and callbacks run only after this
     * property has been assigned.
     */
    private val adManager: ADG = ADG(container.context)
        .also {
            it.setAdFrameSize(
                ADG.AdFrameSize.FREE.setSize(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            it.setAdListener(object : ADGListener() {
                override fun onFailedToReceiveAd(errorCode: ADGConsts.ADGErrorCode) {
                    if (errorCode == ADGConsts.ADGErrorCode.NEED_CONNECTION) {
                        // ネットワークに接続できない場合は再取得しない
                        return
                    }
                    // 広告の取得に失敗した場合は、広告の再取得関数start()を呼びます。
                    adManager.start()
                }
                // Anything that is not an ADGNativeAd, including null, becomes null, and bindAd
                // then returns without changing anything.
                override fun onReceiveAd(o :Any?) {
                    bindAd(o as? ADGNativeAd)
                }
                // The overload without an object only logs; binding needs the ad object from the
                // other overload.
                override fun onReceiveAd() {
                    Logger.logVerbose(TAG + "#onReceiveAd")
                }
            })
            it.setUsePartsResponse(true)
            it.setReloadWithVisibilityChanged(false)
            it.setFillerRetry(false)
            it.setInformationIconViewDefault(true)
        }

    /**
     * Fields missing from the ad fall back to empty strings. An empty URL skips the image load, so
     * the thumbnail keeps its current image.
     */
    private fun bindAd(ad :ADGNativeAd?) {
        if(ad == null ){
            return
        }
        val infoIcon = ADGInformationIconView(
            adView.context,
            ad,
            false,
            ADGInformationIconView.Corner.TOP_RIGHT,
            ADGInformationIconView.BackgroundType.BLACK
        )
        infoIcon.setOrientation(LinearLayout.HORIZONTAL)
        infoIcon.setLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        infoIcon.setGravity(Gravity.CENTER)
        var url = ""
        var title = ""
        var text = ""
        ad.iconImage?.also{ url = it.url ?: "" }
        ad.title?.also{ title = it.text ?: "" }
        ad.desc?.also{ text = it.value ?: "" }

        val thumbnailView :ImageView = adView.findViewById<ImageView>(R.id.image_thumbnail)
        val titleView : TextView = adView.findViewById<TextView>(R.id.text_title)
        val catchcopyView :TextView = adView.findViewById<TextView>(R.id.text_catchcopy)
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(thumbnailView.context)
                .load(url)
                .placeholder(R.drawable.thumb_null)
                .error(R.drawable.thumb_null)
                .into(thumbnailView, null)
        }

        titleView.text = title
        catchcopyView.text = text

        // Clearing base_rect first keeps repeated binds from stacking information icons.
        adView.findViewById<RelativeLayout>(R.id.base_rect).also {
            it.removeAllViews()
            it.addView(infoIcon)
        }

        adContainer.removeAllViews()
        adContainer.addView(adView)
        // Hands the bound view and ad to ADG once adView is attached to adContainer.
        adManager.delegateViewManagement(adView, ad)
    }

    override fun createView(): View {
        // Set before the stop and start calls so the restart uses this spot id.
        adManager.setLocationId(spotId)
        // 広告を一度停止してから再取得する
        adManager.stop()
        adManager.start()
        // Every call returns the same container; only its contents change as ads are received.
        return container
    }

    override fun loadAd(adUser: AdCallbackRegistry){
    }

    companion object {
        private val TAG = ListableItemAdapter::class.java.toString()
    }
}
