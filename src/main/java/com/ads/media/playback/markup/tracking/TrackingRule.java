package com.ads.media.playback.markup.tracking;

import com.ad.media.playback.model.tracking.TrackingEventType;

/**
 * A third-party tracker URL, fired on an event or, when point is set, when playback reaches it.
 */
public final class TrackingRule {
    public final TrackingEventType event;
    public final TrackingPoint point;
    public final String url;

    public TrackingRule(TrackingEventType event, TrackingPoint point, String url) {
        this.event = event;
        this.point = point;
        this.url = url;
    }
}
