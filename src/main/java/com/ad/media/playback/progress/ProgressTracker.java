/*
 * Fans each playback event out, in list order, to the TimingTracker of every tracking point of one
 * ad; each tracker decides for itself whether its point is reached.
 */
package com.ad.media.playback.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes playback progress on to the tracking points of one ad.
 */
public final class ProgressTracker {
    private final List<TimingTracker> trackers;

    public ProgressTracker(List<TimingTracker> trackers) {
        // The list is copied, so later changes to the caller's list do not add or drop trackers
        // here.
        this.trackers = new ArrayList<TimingTracker>(trackers);
    }

    public void onProgress(long timeMs, double viewability) {
        for (TimingTracker tracker : trackers) {
            tracker.onProgress(timeMs, viewability);
        }
    }

    public void onTimeUpdate(int positionMs) {
        for (TimingTracker tracker : trackers) {
            tracker.onTimeUpdate(positionMs);
        }
    }

    public void complete(int positionMs) {
        for (TimingTracker tracker : trackers) {
            tracker.complete(positionMs);
        }
    }

    /**
     * Each tracker restarts its viewable stretch, while positions and reached flags stay as they
     * are.
     */
    public void pause() {
        for (TimingTracker tracker : trackers) {
            tracker.pause();
        }
    }
}
