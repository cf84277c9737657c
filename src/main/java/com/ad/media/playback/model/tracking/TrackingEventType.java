package com.ad.media.playback.model.tracking;

/**
 * Ad events that third-party tracker URLs can be attached to.
 */
public enum TrackingEventType {
    LOADED, IMPRESSION, VIEWABLE_IMPRESSION, CLICK_BEACON, PAUSE, RESUME, REWIND, VT_100, CLOSE, ERROR
}
