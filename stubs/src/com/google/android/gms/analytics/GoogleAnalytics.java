// Stand-in for Google Analytics v4 (play-services-analytics-impl is not served, and the service is
// gone): only the members this app calls. Hits are written to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /** The tracker's configuration resource is not read by this stand-in. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    boolean isAppOptOut() {
        return appOptOut;
    }
}
