/*
 * Keeps one AdLoader2 per sid, so that several AMoAdView instances with the same sid share a
 * single load. startLoader creates the loader and runs it through TaskRunner the first time a sid
 * is seen, and later calls only add their view to it. Every public method locks the registry, and
 * so does the finish callback that removes the entry. Once a loader has finished and been removed,
 * attachView and detachView do nothing for that sid until startLoader runs again.
 */
package com.amoad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class AdLoaderRegistry {
    private static AdLoaderRegistry instance; // プロセス単位のシングルトン
    final Map<String, AdLoader2> loaders = new HashMap<>();

    private AdLoaderRegistry() {
    }

    public static final synchronized AdLoaderRegistry getInstance() {
        if (instance == null) {
            instance = new AdLoaderRegistry();
        }
        return instance;
    }

    public final synchronized void startLoader(Context context, String sid, final AMoAdView adView) {
        if (context == null || sid == null) return;

        // A second startLoader call for a sid that is still loading reuses the existing loader and
        // only adds its view.
        AdLoader2 loader = loaders.get(sid);
        if (loader == null) {
            // The application context is passed so the loader does not hold the caller's context,
            // and the timeout comes from the first view only.
            loader = new AdLoader2(context.getApplicationContext(), sid, adView.getNetworkTimeoutMillis(), new AdLoader2.OnLoaderFinished() {
                @Override
                public final void onFinished(String sid) {
                    // The callback can arrive on another thread, so it takes the same lock as the
                    // public methods.
                    synchronized (AdLoaderRegistry.this) {
                        loaders.remove(sid);
                    }
                }
            });
            // Because the lock is held here, the synchronized onFinished cannot remove the entry
            // before this put has happened.
            loaders.put(sid, loader);
            TaskRunner.run(loader);
        }
        loader.addView(adView);
    }

    public final synchronized void stopLoader(String sid) {
        if (sid == null) return; // sid == null だったらなかったことにする
        AdLoader2 loader = loaders.get(sid);
        if (loader != null) {
            // The entry stays in the map here; it is removed only through onFinished.
            loader.cancel();
        }
    }

    public final synchronized void attachView(String sid, AMoAdView adView) {
        if (sid == null) return; // sid == null だったらなかったことにする

        AdLoader2 loader = loaders.get(sid);
        if (loader != null) {
            loader.addView(adView);
        }
    }

    public final synchronized void detachView(String sid, AMoAdView adView) {
        if (sid == null) return; // sid == null だったらなかったことにする

        AdLoader2 loader = loaders.get(sid);
        if (loader != null) {
            loader.removeView(adView);
        }
    }

}
