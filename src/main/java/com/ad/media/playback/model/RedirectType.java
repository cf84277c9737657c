package com.ad.media.playback.model;

/**
 * How a click on the ad is handled.
 */
public enum RedirectType {
    REDIRECT_IN_BROWSER, REDIRECT_IN_WEBVIEW, BEACON, REDIRECT_TO_APP
}
