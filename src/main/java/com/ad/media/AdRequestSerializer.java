package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.VideoConfig;
import com.ads.media.playback.markup.tracking.TrackingRule;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ad.media.playback.progress.DisplayMode;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

/**
 * Turns requests, events, string maps and tracking events into strings for transport.
 */
interface AdRequestSerializer {
    String describe();

    String serializeRequest(RequestToken2 token, String slotId, ErrorCode errorCode, AdMarkup ad, AdFormat format, Long shownAt, int position, Boolean cached);

    String serializeEvent(ActiveAd activeAd, RequestToken2 token, BeaconType type, DisplayMode mode, boolean sound, long position, double maxRatio, boolean cached, TrackingPoint point, Map<String, String> extra);

    /**
     * Only map serialization declares JSONException, so it is built with org.json.
     */
    String serializeMap(Map<String, String> map) throws JSONException;

    String serializeTrackers(Collection<TrackingRule> trackers);

    /**
     * The ad check URL, telling the server which creatives are cached already.
     */
    String serializeMarkups(Collection<VideoConfig> cached);

    /**
     * The click-through URL: the server records the click and redirects to the advertiser.
     */
    String buildRedirectUrl(ActiveAd activeAd, RequestToken2 token, BeaconType type, DisplayMode mode, boolean sound, long position, double maxRatio, boolean cached, TrackingPoint point, Map<String, String> extra);

    String getSessionId();

    /**
     * The URL an SDK error report with these fields is sent to.
     */
    String buildQuery(Map<String, String> report);
}
