package com.amoad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One native ad: its named values as the ad server sends them (texts, image URLs, "link").
 * NativeAdBinder puts each value into the view tagged with its name.
 */
final class NativeAd2 {
    final Map<String, String> values;

    NativeAd2(Map<String, String> values) {
        this.values = values;
    }

    /**
     * Asks the ad server for the ads of a sid; blocks, so it must not run on the main thread.
     */
    static List<NativeAd2> request(Context context, String sid, int timeoutMillis) {
        String userAgent = UserAgentProvider.getInstance(context).userAgent;
        List<NativeAd2> ads = new ArrayList<>();
        for (Map<String, String> values : new AdContextRequest(context, sid, userAgent).send(timeoutMillis)) {
            ads.add(new NativeAd2(values));
        }
        return ads;
    }
}
