package com.ad.media;

import java.util.EnumSet;

/**
 * The app's SDK settings, passed to ViewabilityMonitor.initialize: its app id, the formats it
 * shows, and whether its requests are test requests.
 */
public final class AdPacing {
    public final String appId;
    public EnumSet<AdFormat> allowedFormats = EnumSet.noneOf(AdFormat.class);
    public boolean isTest = false;

    public AdPacing(String appId) {
        this.appId = appId;
    }
}
