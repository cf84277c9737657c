/*
 * Declares every ad and list-item builder a concrete factory must supply, and its protected
 * constructor means only subclasses can be made. The builders fall into three kinds by return
 * type: ListableItem rows, cached AdCacheView slots and AdFullscreenSpot views. Every ListableItem
 * or AdCacheView builder takes an AdCallbackRegistry. Every AdFullscreenSpot builder takes a
 * Callback or an AdLifecycleListener instead, so the kind of ad a caller asks for decides which
 * event channel it uses.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import jp.co.welbeno.model.dto.ListableItem
import jp.co.raltato.comic.callbacks.Callback

abstract class AdSpotFactory protected constructor() {
    /**
     * Every ListableItem builder takes an AdAdapterUserFragment along with the registry, so a
     * caller needs a fragment to create any list row.
     */
    abstract fun createBadgeItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createBannerItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    /**
     * AdCacheView builder that takes an Activity, so it can be called without a fragment;
     * AdCacheView.getOrCreate likewise keys its cache by Activity.
     */
    abstract fun createBannerAd(
        activity: Activity,
        adUser: AdCallbackRegistry,
    ): AdCacheView
    /**
     * Fragment-based AdCacheView builder; most of the AdCacheView builders here take an
     * AdAdapterUserFragment.
     */
    abstract fun createBottomAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createCouponItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createDividerItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createFeatureItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createFloatingAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createFooterItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createHeaderItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createInlineAd(
        activity: Activity,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createInterstitialAd(
        activity: Activity,
        adUser: AdCallbackRegistry
    ): AdCacheView
    /**
     * The only builder that takes an AdLifecycleListener, so its caller receives load, failure,
     * reward and close events rather than registry callbacks.
     */
    abstract fun createLifecycleAdView(
        activity: Activity,
        listener: AdLifecycleListener
    ): AdFullscreenSpot
    abstract fun createListItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createMiddleAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    /**
     * This and the next two native builders take a plain Callback, the same interface AdCacheView
     * implements, rather than a registry.
     */
    abstract fun createNativeAdBanner(
        activity: Activity,
        callback: Callback
    ): AdFullscreenSpot
    abstract fun createNativeAdSlot(
        activity: Activity,
        callback: Callback
    ): AdFullscreenSpot
    abstract fun createNativeAdView(
        activity: Activity,
        callback: Callback
    ): AdFullscreenSpot
    abstract fun createOverlayAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createPopupAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createPromoItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem

    abstract fun createRankingItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createRecommendItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createRectangleAd(
        activity: Activity,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createSeriesItem(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): ListableItem
    abstract fun createSideAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    /**
     * Takes AdAdapterUserSupportFragment instead of AdAdapterUserFragment; this builder and the
     * next are the only ones that do.
     */
    abstract fun createSourceBannerAd(
        supportFragment: AdAdapterUserSupportFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createSourceInterstitialAd(
        supportFragment: AdAdapterUserSupportFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createSplashAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createStickyAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView

    abstract fun createTabAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
    abstract fun createTopAd(
        fragment: AdAdapterUserFragment,
        adUser: AdCallbackRegistry
    ): AdCacheView
}
