package com.ad.media.playback.model;

/**
 * When a play of the ad is counted: at its start (START) or when it is watched through (NONE, VIEW_THROUGH).
 */
public enum CountTrigger {
    NONE, START, VIEW_THROUGH
}
