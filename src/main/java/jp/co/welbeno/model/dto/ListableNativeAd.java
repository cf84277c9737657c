/*
 * List item carrying the inputs needed to show a native ad, built like the banner item but tagged
 * TYPE_NATIVE_AD. getAdView passes the fragment's activity, callback registry, ad spot list and
 * cache setting to AdCacheView's getOrCreate.
 */
package jp.co.welbeno.model.dto;

import android.view.View;

import java.util.List;

import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdSpotConfig;

public class ListableNativeAd implements ListableItem {

    private final AdCallbackRegistry adUser;
    private final List<AdSpotConfig> callList;
    private final int looseCache;
    private final AdAdapterUserFragment parentFragment;

    public ListableNativeAd(final AdAdapterUserFragment parentFragment, final AdCallbackRegistry adUser, final List<AdSpotConfig> callList, final int looseCache) {
        this.parentFragment = parentFragment;
        this.adUser = adUser;
        this.callList = callList;
        this.looseCache = looseCache;
    }

    public View getAdView() {
        // The view is not stored in this item; each call asks getOrCreate again with the same
        // arguments.
        return AdCacheView.Companion.getOrCreate(parentFragment.getActivity(), adUser, callList, looseCache, 0);
    }

    @Override
    public int getType() {
        return ListableItem.TYPE_NATIVE_AD;
    }
}
