package com.amoad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Puts native ads into the app's views. A view receives the ad value whose name is the view's
 * tag: a TextView its text, a RemoteImageView the image at its URL.
 */
final class NativeAdBinder {
    /** The ad's parts (e.g. ButtonLayoutListener's button) are sized for a view of this many dp. */
    private static final float BASE_WIDTH_DP = 320f;
    private static final float BASE_HEIGHT_DP = 180f;

    private NativeAdBinder() {
    }

    /**
     * Fills the view with an ad for the sid the view carries as its tag. The view is held weakly
     * while the ad loads.
     */
    static void bind(View view) {
        Object sid = view.getTag();
        if (!(sid instanceof String)) {
            return;
        }
        final Context context = view.getContext();
        final WeakReference<View> viewRef = new WeakReference<>(view);
        NativeAdRegistry.getInstance(context).requestAd((String) sid, new AdLoadListener() {
            @Override
            public final void onAdLoaded(String adId, AMoAdNativeListener.Result result, NativeAd2 ad) {
                View target = viewRef.get();
                if (target != null && ad != null) {
                    bindContent(context, target, ad, adId);
                }
            }
        });
    }

    /**
     * How much larger the view is than the size the ad's parts are given for; the smaller of the
     * width and height ratios, so the parts always fit.
     */
    static float getScale(Context context, int width, int height) {
        float density = DisplayUtils.getDensity(context);
        return Math.min(width / (BASE_WIDTH_DP * density), height / (BASE_HEIGHT_DP * density));
    }

    /**
     * Puts each of the ad's values into the view (or child) tagged with its name.
     */
    static void bindContent(Context context, View view, NativeAd2 ad, String tag) {
        for (Map.Entry<String, String> value : ad.values.entrySet()) {
            View target = view.findViewWithTag(value.getKey());
            if (target instanceof TextView) {
                ((TextView) target).setText(value.getValue());
            } else if (target instanceof RemoteImageView) {
                final RemoteImageView imageView = (RemoteImageView) target;
                imageView.loadUrl(value.getValue(), new RemoteImageView.BitmapsCallback() {
                    @Override
                    public final void onBitmapsLoaded(Bitmap[] bitmaps) {
                        if (bitmaps[0] != null) {
                            imageView.setImageBitmap(bitmaps[0]);
                        }
                    }
                });
            }
        }
    }

    /**
     * A tap on the view opens the ad's "link" value. The listeners and the view coder are not
     * called here.
     */
    static void bindEvents(final Context context, View view, NativeAd2 ad, String sid, String tag,
            AMoAdNativeFailureListener failureListener, NativeListenerWrapper listener,
            AMoAdNativeViewCoder viewCoder) {
        final String link = ad.values.get("link");
        if (link == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AMoAdLogger.getInstance().log(Log.WARN, "広告のリンク先を開けませんでした。", e);
                }
            }
        });
    }
}
