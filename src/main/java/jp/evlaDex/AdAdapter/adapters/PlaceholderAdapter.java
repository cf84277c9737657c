/*
 * Fills an ad spot with an empty FrameLayout of the estimated size and loads nothing; loadAd only
 * registers a destroy callback that does nothing.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdDestroyListener;
import jp.evlaDex.AdAdapter.AdViewSpot;

public final class PlaceholderAdapter extends AdViewSpot {

    /**
     * Created once in the constructor, so every createView call returns the same view.
     */
    private ViewGroup container;

    public PlaceholderAdapter(Activity activity, String adID, Callback listener, Point estimatedViewSize) {
        super(activity, adID, listener);
        container = new FrameLayout(activity);
        // Width and height come straight from estimatedViewSize, so the empty slot still takes the
        // ad's space in the layout.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(estimatedViewSize.x, estimatedViewSize.y);
        container.setLayoutParams(lp);
    }

    @Override
    public View createView() {
        return container;
    }

    @Override
    public void loadAd(AdCallbackRegistry callbacks) {
        callbacks.addDestroyCallback(new AdDestroyListener() {
            @Override
            public void onCallback() {
                // nothing to release
            }
        });
    }
}
