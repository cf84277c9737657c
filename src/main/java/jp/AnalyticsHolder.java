/*
 * Exposes one static, settable FirebaseAnalytics reference shared across the app.
 */
package jp;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsHolder {

    public static FirebaseAnalytics analytics;
}
