// Stand-in for Google Analytics v4's Tracker: logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        if (analytics.isAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(params);
        // The screen name goes under the key screen, not the SDK's &cd.
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        Log.i("GoogleAnalytics", hit.toString());
    }
}
