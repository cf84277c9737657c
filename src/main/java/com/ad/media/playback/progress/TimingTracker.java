package com.ad.media.playback.progress;

import com.ad.media.playback.log.LogSink;
import com.ads.media.playback.markup.VideoConfig;
import com.ads.media.playback.markup.tracking.TrackingPoint;

/**
 * Watches playback for one tracking point and calls back once when it is reached.
 */
public final class TimingTracker {
    public interface Callback {
        void onReached(long position, TrackingPoint point);
    }

    private final LogSink log;
    private final TrackingPoint point;
    private final Callback callback;
    private final VideoConfig videoConfig;
    private boolean reached = false;
    private int position = 0;
    private long viewableSinceMs = -1;

    public TimingTracker(LogSink log, TrackingPoint point, Callback callback, VideoConfig videoConfig) {
        this.log = log;
        this.point = point;
        this.callback = callback;
        this.videoConfig = videoConfig;
    }

    /**
     * A progress report: the wall-clock time and the visible ratio of the ad.
     */
    public void onProgress(long timeMs, double viewability) {
        if (reached || point.type != TrackingPoint.Type.VIEWABLE_TIME) {
            return;
        }
        if (viewability < point.viewability) {
            viewableSinceMs = -1;
            return;
        }
        if (viewableSinceMs < 0) {
            viewableSinceMs = timeMs;
        }
        if (timeMs - viewableSinceMs >= point.timeMs) {
            fire();
        }
    }

    public void onTimeUpdate(int positionMs) {
        position = positionMs;
        if (!reached && point.type == TrackingPoint.Type.PLAY_TIME && positionMs >= point.timeMs) {
            fire();
        }
    }

    /**
     * The movie played to its end, so every play time point counts as reached.
     */
    public void complete(int positionMs) {
        position = positionMs;
        if (!reached && point.type == TrackingPoint.Type.PLAY_TIME) {
            if (point.timeMs > positionMs) {
                log.log("tracking point " + point + " of " + videoConfig.getId() + " lies past the movie end " + positionMs);
            }
            fire();
        }
    }

    /**
     * Playback stopped, so a viewable stretch must start over.
     */
    public void pause() {
        viewableSinceMs = -1;
    }

    private void fire() {
        reached = true;
        callback.onReached(position, point);
    }
}
