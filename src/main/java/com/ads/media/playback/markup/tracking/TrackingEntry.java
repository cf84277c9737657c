package com.ads.media.playback.markup.tracking;

import com.ad.media.playback.model.tracking.BeaconType;

/**
 * The SDK beacon sent when playback reaches point.
 */
public final class TrackingEntry {
    public final TrackingPoint point;
    public final BeaconType beaconType;

    public TrackingEntry(TrackingPoint point, BeaconType beaconType) {
        this.point = point;
        this.beaconType = beaconType;
    }
}
