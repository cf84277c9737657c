/*
 * Whether the ad shows in its normal layout or full screen.
 */
package com.ad.media.playback.progress;

public enum DisplayMode {
    NORMAL, FULL_SCREEN
}
