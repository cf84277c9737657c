/*
 * Each override turns an ad placement requested by AdSpotFactory into an ad object. Most build a
 * fresh list of AdSpotConfig entries and pass it to ListableNativeAd, ListableBannerAd or
 * AdCacheView.getOrCreate. The fullscreen methods instead resolve one spot id through the
 * AdFrameResolver singleton. The class keeps no fields, so calls never share state; the only
 * inputs that vary are the random order in createRectangleAd and the SDK level check in three list
 * items. Configs are handed over in the order they are added, so reordering the add calls changes
 * what the consumer receives first.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import android.os.Build
import java.util.Random
import jp.co.welbeno.model.dto.ListableBannerAd
import jp.co.welbeno.model.dto.ListableItem
import jp.co.welbeno.model.dto.ListableNativeAd
import jp.co.raltato.comic.callbacks.Callback
import jp.evlaDex.AdFrameResolver
import jp.evlaDex.AdAdapter.vendors.AdMobInterstitial
import jp.evlaDex.AdAdapter.vendors.AdstirRewardVideo
import jp.evlaDex.AdAdapter.vendors.NullAdapter

class AdSpotCatalog : AdSpotFactory() {


    /**
     * The divider, ranking, series, badge, footer and feature items get the same two tile configs
     * in the same order. Each method builds its own list, so editing one leaves the others
     * unchanged.
     */
    override fun createListItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }
    /**
     * The named video spot comes first, then a config built from the ApplovinVideo type instead of
     * a spot name. Unlike the coupon, recommend and banner items there is no SDK check, so this
     * list always holds exactly two entries.
     */
    override fun createHeaderItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_FIVE_A_マンガ_上_動画"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideo, ""))
        return ListableBannerAd(originator, delegate, adList, 0)
    }

    /**
     * This single-spot banner passes 0 and 0 as the last two arguments, like the other
     * banner-style and multi-spot list views here, while the rectangle-style views pass 2 and 30.
     */
    override fun createBannerAd(activity: Activity, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_i_共通_ナビ_バナー"))
        return AdCacheView.getOrCreate(activity, delegate, adList, 0, 0)
    }
    /**
     * resolveAdType returns a pair and only its second element is kept as the spot id, which is
     * wrapped with the caller's callback in NullAdapter.
     */
    override fun createNativeAdView(activity: Activity, callback: Callback): AdFullscreenSpot {
        val adSpotId = AdFrameResolver.getInstance().resolveAdType("ESS_Zucks_A_共通_スクリーン_インステ").second
        return NullAdapter(activity, adSpotId, callback)
    }
    override fun createInterstitialAd(activity: Activity, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_ビューア_読中_レクタングル"))
        return AdCacheView.getOrCreate(activity, delegate, adList, 2, 30)
    }
    override fun createRectangleAd(activity: Activity, delegate: AdCallbackRegistry): AdCacheView {
        var adList = arrayListOf<AdSpotConfig>()
        val rand = Random()
        // Pick the order of the two spots at random, roughly half and half
        if (rand.nextInt(1_000_001) <= 500000.0f) {
            adList.add(AdSpotConfig("ESS_Zucks_A_ビューア_読了_下バナー"))
            adList.add(AdSpotConfig("ESS_A_ビューア_読了_下バナー"))
        } else {
            adList.add(AdSpotConfig("ESS_A_ビューア_読了_下バナー"))
            adList.add(AdSpotConfig("ESS_Zucks_A_ビューア_読了_下バナー"))
        }
        // Copies only the first two entries into a new list. Both branches add exactly two, so
        // nothing is lost now, but a third config added above would be dropped here and fewer than
        // two would throw IndexOutOfBoundsException.
        adList = arrayListOf<AdSpotConfig>(adList[0], adList[1])
        return AdCacheView.getOrCreate(activity, delegate, adList, 2, 30)
    }
    override fun createNativeAdSlot(activity: Activity, callback: Callback): AdFullscreenSpot {
        // Uses the same resolve-and-take-second step as createNativeAdView, but the id goes to
        // AdMobInterstitial instead of NullAdapter.
        val adSpotId = AdFrameResolver.getInstance().resolveAdType("ESS_AdMob_A_ビューア_読中_全面インステ").second
        return AdMobInterstitial(activity, adSpotId, callback)
    }
    override fun createNativeAdBanner(activity: Activity, callback: Callback): AdFullscreenSpot {
        // Returns a NullAdapter just as createNativeAdView does; only the resolved spot name
        // differs.
        val adSpotId = AdFrameResolver.getInstance().resolveAdType("ESS_Zucks_A_ビューア_読了_フルスクリーンインステ").second
        return NullAdapter(activity, adSpotId, callback)
    }
    override fun createInlineAd(activity: Activity, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ビューア_読了前_スクリーン"))
        // After the named screen spot, the second config is built from the ApplovinFullscreen type
        // rather than a spot name.
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinFullscreen, ""))
        return AdCacheView.getOrCreate(activity, delegate, adList, 0, 0)
    }

    override fun createDividerItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }
    override fun createPromoItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_マンガ_全体_レクタングル"))
        adList.add(AdSpotConfig("ESS_A_マンガ_全体_レクタングル"))
        return ListableBannerAd(originator, delegate, adList, 0)
        
    }
    override fun createCouponItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        // SDK_INT > 18 means API level 19 and up get three configs with this spot first. On level
        // 18 and below the list starts at the next spot and holds two.
        if (Build.VERSION.SDK_INT > 18) {
            adList.add(AdSpotConfig("ESS_Zucks_A_マンガ_上_動画"))
        }
        adList.add(AdSpotConfig("ESS_FIVE_A_マンガ_上_動画"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideo, ""))
        return ListableBannerAd(originator, delegate, adList, 0)
    }
    override fun createRankingItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }
    override fun createRecommendItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        // Same API level 19 cutoff and the same resulting list as createCouponItem.
        if (Build.VERSION.SDK_INT > 18) {
            adList.add(AdSpotConfig("ESS_Zucks_A_マンガ_上_動画"))
        }
        adList.add(AdSpotConfig("ESS_FIVE_A_マンガ_上_動画"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideo, ""))
        return ListableBannerAd(originator, delegate, adList, 0)
    }
    override fun createSeriesItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }
    override fun createBadgeItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }
    override fun createFooterItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }

    override fun createTopAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_TOP_上_モバイルバナー"))
        // The activity comes from originator.requireActivity(), so the originator must be able to
        // supply one at call time. This holds for every fragment-based view below.
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }
    override fun createMiddleAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_TOP_レクタングル"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 2, 30)
    }
    override fun createBottomAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_TOP_中_レクタングル"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 2, 30)
    }
    override fun createSideAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_TOP_下_レクタングル"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 2, 30)
    }
    override fun createFloatingAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ビューア_読了_レクタングル"))
        adList.add(AdSpotConfig("ESS_A_ビューア_読了_レクタングル"))
        // This list has two configs yet uses the same 2 and 30 as the single-config rectangles, so
        // in this class those arguments do not follow the list size.
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 2, 30)
    }
    override fun createOverlayAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        // createSplashAd builds exactly this three-config list with the same arguments.
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_リスト"))
        adList.add(AdSpotConfig("ESS_FIVE_A_巻リスト_新方式"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideo, ""))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }
    override fun createBannerItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        // Same API level 19 cutoff and list as createCouponItem and createRecommendItem.
        if (Build.VERSION.SDK_INT > 18) {
            adList.add(AdSpotConfig("ESS_Zucks_A_マンガ_上_動画"))
        }
        adList.add(AdSpotConfig("ESS_FIVE_A_マンガ_上_動画"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideo, ""))
        return ListableBannerAd(originator, delegate, adList, 0)
    }
    override fun createFeatureItem(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): ListableItem {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_タイル"))
        adList.add(AdSpotConfig("ESS_A_ネイティブ_タイル"))
        return ListableNativeAd(originator, delegate, adList, 0)
    }
    override fun createPopupAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        // At five configs this is the longest list here, with the ApplovinVideoFullSize type entry
        // in fourth place between named spots.
        adList.add(AdSpotConfig("ESS_Zucks_A_ビューア_DL_レクタングル"))
        adList.add(AdSpotConfig("ESS_AppV_A_ビューア_DL_動画"))
        adList.add(AdSpotConfig("ESS_FIVE_A_ビューア_DL_動画"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideoFullSize, ""))
        adList.add(AdSpotConfig("ESS_AdMob_A_ビューア_DL_レクタングル"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }
    override fun createSplashAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ネイティブ_リスト"))
        adList.add(AdSpotConfig("ESS_FIVE_A_巻リスト_新方式"))
        adList.add(AdSpotConfig(AdContainerView.AdType.ApplovinVideo, ""))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }
    override fun createTabAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_ビューア_巻リスト_レクタングル"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 2, 30)
    }
    override fun createStickyAd(originator: AdAdapterUserFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_Zucks_A_ビューア_巻リスト_下バナー"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }

    override fun createLifecycleAdView(activity: Activity, listener: AdLifecycleListener): AdFullscreenSpot {
        // The resolved id goes to AdstirRewardVideo, and the listener is wrapped in
        // RewardCallbackAdapter so video events reach AdLifecycleListener. No other method in this
        // class builds that adapter.
        val adSpotId = AdFrameResolver.getInstance().resolveAdType("先読み動画リワード_And_adstir").second
        return AdstirRewardVideo(activity, adSpotId, RewardCallbackAdapter(listener))
    }

    /**
     * Both support-fragment variants follow the same requireActivity rule and differ only in the
     * spot name.
     */
    override fun createSourceBannerAd(originator: AdAdapterUserSupportFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_ビューア_読中_全面インステフィル_上"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }
    override fun createSourceInterstitialAd(originator: AdAdapterUserSupportFragment, delegate: AdCallbackRegistry): AdCacheView {
        val adList = arrayListOf<AdSpotConfig>()
        adList.add(AdSpotConfig("ESS_A_ビューア_読中_全面インステフィル_下"))
        return AdCacheView.getOrCreate(originator.requireActivity(), delegate, adList, 0, 0)
    }


}
