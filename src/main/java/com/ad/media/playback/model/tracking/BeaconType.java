package com.ad.media.playback.model.tracking;

/**
 * The SDK's own beacons, sent to the ad server's beacon endpoint.
 */
public enum BeaconType {
    LOAD, IMPRESSION, VIMP, CLOSE, VIEW_THROUGH, REDIRECT, REPLAY, PAUSE, RESUME, STALLED, RECOVERED,
    QUESTIONNAIRE, ENTER_FULL_SCREEN, EXIT_FULL_SCREEN, OPEN_URL, SEEK, PLAY_TIME
}
