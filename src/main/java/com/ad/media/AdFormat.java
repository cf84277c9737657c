package com.ad.media;

/**
 * The ad formats a slot can serve. An app allows the ones it shows in AdPacing.allowedFormats.
 */
public enum AdFormat {
    W320_H180,
    W300_H250,
    IN_FEED,
    BOUNCE,
    INTERSTITIAL_PORTRAIT,
    INTERSTITIAL_LANDSCAPE,
    VIDEO_REWARD,
    CUSTOM_LAYOUT
}
