/*
 * Mutable holder of ad source, placement id, context and analytics.
 */
package com.amoad;

import android.content.Context;

final class AdRequestParams {

    String adSource;
    String placementId;
    Context context;

    Analytics analytics;
}
