package com.ad.media.playback.model;

/**
 * How long the ad stays in the cache: UNTIL_IMPRESSION drops it after its first impression.
 */
public enum CountLimit {
    NONE, UNTIL_IMPRESSION
}
