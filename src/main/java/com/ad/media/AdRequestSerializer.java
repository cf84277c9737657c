package com.ad.media;

import com.ads.playback.ErrorCode2;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.playback.model.TrackingEvent;
import com.ads.playback.model.request.FormatInfo;
import com.ads.playback.model.request.SlotInfo;
import com.ads.playback.render.RenderInfo;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

/**
 * Turns requests, events, string maps and tracking events into strings for transport.
 */
interface AdRequestSerializer {
    String describe();

    String serializeRequest(RequestToken2 requestToken, String name, ErrorCode2 errorCode2, AdMarkup adMarkup, AdFormat type, Long timestamp, int times, Boolean flag);

    String serializeEvent(ActiveAd activeAd, RequestToken2 requestToken, SlotInfo info, RenderInfo state, boolean currentRoles, long currentPosition, double currentTime, boolean gzip, FormatInfo gdpr, Map<String, String> flags);

    /**
     * Only map serialization declares JSONException, so it is built with org.json.
     */
    String serializeMap(Map<String, String> headers) throws JSONException;

    String serializeTrackers(Collection<TrackingEvent> valueOf);
}
