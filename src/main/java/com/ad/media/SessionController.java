/*
 * Holds the shared dependencies of an ad session: a cache config reference, the frequency-cap
 * store, the cache manager, a serializer, an HTTP fetcher and a handler bound to the main looper.
 * A plain HashMap maps strings to AdMarkup, and the listener starts as null.
 */
package com.ad.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class SessionController {
  private static final String TAG = "com.a.a.db";
  SessionListener listener = null;

  final Map<String, AdMarkup> pendingRequests = new HashMap();
  final AtomicReference<CacheConfig> callbackRef;
  final Context context;
  final FrequencyCapStore settings;
  final CacheManager store;
  final AdController2 clock;
  final AdRequestSerializer serializer;
  final HttpFetcher fetcher;
  final Handler handler;

  SessionController(AtomicReference<CacheConfig> callbackRef,
                    FrequencyCapStore settings, Context context,
                    CacheManager store, AdController2 clock,
                    AdRequestSerializer serializer, HttpFetcher fetcher) {
    this.callbackRef = callbackRef;
    this.context = context;
    this.settings = settings;
    this.store = store;
    this.clock = clock;
    this.serializer = serializer;
    this.fetcher = fetcher;
    // Work posted through this handler runs on the UI thread, whichever thread builds the
    // controller.
    handler = new Handler(Looper.getMainLooper());
  }
}
