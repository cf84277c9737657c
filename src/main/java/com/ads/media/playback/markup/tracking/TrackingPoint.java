package com.ads.media.playback.markup.tracking;

/**
 * A moment in an ad's playback at which beacons or trackers fire: PLAY_TIME once the movie
 * position reaches timeMs, VIEWABLE_TIME once the ad has been on screen with at least the given
 * visible ratio for timeMs in a row.
 */
public final class TrackingPoint {
    public enum Type {
        PLAY_TIME, VIEWABLE_TIME
    }

    public final Type type;
    public final long timeMs;
    public final double viewability;

    public TrackingPoint(Type type, long timeMs, double viewability) {
        this.type = type;
        this.timeMs = timeMs;
        this.viewability = viewability;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TrackingPoint)) return false;
        TrackingPoint that = (TrackingPoint) other;
        return type == that.type && timeMs == that.timeMs && Double.compare(viewability, that.viewability) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(viewability);
        return (type.hashCode() * 31 + (int) (timeMs ^ (timeMs >>> 32))) * 31 + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return type + ":" + timeMs + "@" + viewability;
    }
}
