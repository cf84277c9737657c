package com.ad.media.playback.viewability;

public final class ViewabilityMonitor {
    private ViewabilityMonitor() {
    }

    /**
     * Whether the visible share of the view reaches threshold; both are ratios from 0 to 1.
     */
    public static boolean isViewable(double viewability, double threshold) {
        return viewability >= threshold;
    }
}
