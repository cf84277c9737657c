package com.amoad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ad of one sid once and puts it into every AMoAdView attached by then; when done or
 * cancelled it tells the registry, which then drops it.
 */
final class AdLoader2 implements Runnable {
    private final Context context;
    private final String sid;
    private final int timeoutMillis;
    private final OnLoaderFinished onLoaderFinished;
    private final List<AMoAdView> views = new ArrayList<>();
    private volatile boolean cancelled;

    AdLoader2(Context context, String sid, int timeoutMillis, OnLoaderFinished onLoaderFinished) {
        this.context = context;
        this.sid = sid;
        this.timeoutMillis = timeoutMillis;
        this.onLoaderFinished = onLoaderFinished;
    }

    final synchronized void addView(AMoAdView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    final synchronized void removeView(AMoAdView view) {
        views.remove(view);
    }

    /** The load still runs to its end, but its ad is not shown. */
    final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        try {
            if (cancelled) {
                return;
            }
            List<NativeAd2> ads = NativeAd2.request(context, sid, timeoutMillis);
            if (cancelled || ads.isEmpty()) {
                return;
            }
            final NativeAd2 ad = ads.get(0);
            final List<AMoAdView> targets;
            synchronized (this) {
                targets = new ArrayList<>(views);
            }
            TaskRunner.runOnMainThread(context, new Runnable() {
                @Override
                public final void run() {
                    for (AMoAdView view : targets) {
                        NativeAdBinder.bindContent(context, view, ad, sid);
                    }
                }
            });
        } finally {
            onLoaderFinished.onFinished(sid);
        }
    }

    interface OnLoaderFinished {
        void onFinished(String sid);
    }
}
