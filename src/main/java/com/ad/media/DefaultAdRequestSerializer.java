package com.ad.media;

import android.net.Uri;

import com.ad.media.playback.model.tracking.BeaconType;
import com.ad.media.playback.progress.DisplayMode;
import com.ad.media.playback.source.SourceFactory;
import com.ad.media.playback.util.TaskScheduler;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.VideoConfig;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ads.media.playback.markup.tracking.TrackingRule;
import com.ads.playback.ErrorCode;
import com.ads.playback.MediaSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the ad server URLs below the base URL of the source factory. Every URL carries the
 * common parameters app (app id), pkg (app package), sdk, os, model, maker, appv (app version),
 * net (1 wifi, 0 mobile), aid (advertising id), lat (1 when ad tracking is limited), test (1 for
 * test requests), sid (SDK session) and ts (client time). The endpoints:
 * <pre>
 * GET  ad/check     have=creative ids cached, comma separated. Answer: see SessionState.
 * GET  ad/beacon    one beacon: the ad parameters below plus t (BeaconType), dm (NORMAL or
 *                   FULL_SCREEN), snd (1 sound on), pos (ms), vr (highest visible ratio), c (1 when
 *                   the creative is still cached), tp (tracking point) and any extra parameters.
 * GET  ad/redirect  a click with the beacon parameters; answers with a redirect to the advertiser.
 * POST ad/error     an ad error: slot, fmt, err (error code number), the ad parameters when an ad
 *                   was shown, shown (time shown), pos, c, snd; the body is the error message.
 * POST log          an SDK error report: wa (warning) or err and st (stack trace); the body is
 *                   the session id.
 * </pre>
 * The ad parameters are slot, fmt (AdFormat name), ad (ad id), cr (creative id "campaignId-creativeId")
 * and req (hash identifying this showing of the ad).
 */
final class DefaultAdRequestSerializer implements AdRequestSerializer {
    private static final String SDK_VERSION = "20190516";

    private final SourceFactory sourceFactory;
    private final String packageName;
    private final AdPacing config;
    private final NetworkChecker device;
    private final TaskScheduler clock;
    private final String sessionId = UUID.randomUUID().toString();

    DefaultAdRequestSerializer(SourceFactory sourceFactory, String packageName, AdPacing config, NetworkChecker device,
                               TaskScheduler clock) {
        this.sourceFactory = sourceFactory;
        this.packageName = packageName;
        this.config = config;
        this.device = device;
        this.clock = clock;
    }

    private Uri.Builder endpoint(String path) {
        Uri.Builder builder = sourceFactory.create(path);
        MediaSource advertisingId = device.getAdvertisingId();
        builder.appendQueryParameter("app", config.appId)
                .appendQueryParameter("pkg", packageName)
                .appendQueryParameter("sdk", SDK_VERSION)
                .appendQueryParameter("os", device.getOsVersion())
                .appendQueryParameter("model", device.getDeviceModel())
                .appendQueryParameter("maker", device.getDeviceManufacturer())
                .appendQueryParameter("appv", device.getAppVersion())
                .appendQueryParameter("aid", advertisingId.url)
                .appendQueryParameter("lat", advertisingId.cacheable ? "1" : "0")
                .appendQueryParameter("test", config.isTest ? "1" : "0")
                .appendQueryParameter("sid", sessionId)
                .appendQueryParameter("ts", String.valueOf(clock.currentTimeMillis()));
        String network = device.getNetworkType();
        if (network != null) {
            builder.appendQueryParameter("net", network);
        }
        return builder;
    }

    private static void appendAd(Uri.Builder builder, RequestToken2 token, AdMarkup ad) {
        builder.appendQueryParameter("slot", token.slotId).appendQueryParameter("fmt", token.format.name());
        if (ad != null) {
            builder.appendQueryParameter("ad", ad.adId)
                    .appendQueryParameter("cr", ad.videoConfig.getId())
                    .appendQueryParameter("req", token.computeHash(ad));
        }
    }

    private static void appendAll(Uri.Builder builder, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    private Uri.Builder beacon(String path, ActiveAd activeAd, RequestToken2 token, BeaconType type, DisplayMode mode,
                               boolean sound, long position, double maxRatio, boolean cached, TrackingPoint point,
                               Map<String, String> extra) {
        Uri.Builder builder = endpoint(path);
        appendAd(builder, token, activeAd != null ? activeAd.ad : null);
        builder.appendQueryParameter("t", type.name())
                .appendQueryParameter("dm", mode.name())
                .appendQueryParameter("snd", sound ? "1" : "0")
                .appendQueryParameter("pos", String.valueOf(position))
                .appendQueryParameter("vr", String.valueOf(maxRatio))
                .appendQueryParameter("c", cached ? "1" : "0");
        if (point != null) {
            builder.appendQueryParameter("tp", point.toString());
        }
        appendAll(builder, extra);
        return builder;
    }

    @Override
    public final String describe() {
        return "sdk " + SDK_VERSION + ", app " + config.appId + " (" + packageName + "), Android " + device.getOsVersion()
                + ", " + device.getDeviceManufacturer() + " " + device.getDeviceModel();
    }

    @Override
    public final String serializeRequest(RequestToken2 token, String slotId, ErrorCode errorCode, AdMarkup ad,
                                         AdFormat format, Long shownAt, int position, Boolean cached) {
        Uri.Builder builder = endpoint("ad/error");
        builder.appendQueryParameter("slot", slotId).appendQueryParameter("err", String.valueOf(errorCode.code));
        if (format != null) {
            builder.appendQueryParameter("fmt", format.name());
        }
        if (ad != null) {
            builder.appendQueryParameter("ad", ad.adId)
                    .appendQueryParameter("cr", ad.videoConfig.getId())
                    .appendQueryParameter("req", token.computeHash(ad));
        }
        if (shownAt != null) {
            builder.appendQueryParameter("shown", String.valueOf(shownAt));
        }
        if (cached != null) {
            builder.appendQueryParameter("c", cached ? "1" : "0");
        }
        builder.appendQueryParameter("pos", String.valueOf(position));
        return builder.build().toString();
    }

    @Override
    public final String serializeEvent(ActiveAd activeAd, RequestToken2 token, BeaconType type, DisplayMode mode,
                                       boolean sound, long position, double maxRatio, boolean cached,
                                       TrackingPoint point, Map<String, String> extra) {
        return beacon("ad/beacon", activeAd, token, type, mode, sound, position, maxRatio, cached, point, extra)
                .build().toString();
    }

    @Override
    public final String buildRedirectUrl(ActiveAd activeAd, RequestToken2 token, BeaconType type, DisplayMode mode,
                                         boolean sound, long position, double maxRatio, boolean cached,
                                         TrackingPoint point, Map<String, String> extra) {
        return beacon("ad/redirect", activeAd, token, type, mode, sound, position, maxRatio, cached, point, extra)
                .build().toString();
    }

    @Override
    public final String serializeMap(Map<String, String> map) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object.toString();
    }

    @Override
    public final String serializeTrackers(Collection<TrackingRule> trackers) {
        JSONArray array = new JSONArray();
        try {
            for (TrackingRule tracker : trackers) {
                JSONObject object = new JSONObject();
                object.put("url", tracker.url);
                if (tracker.event != null) {
                    object.put("event", tracker.event.name());
                }
                if (tracker.point != null) {
                    object.put("point", tracker.point.toString());
                }
                array.put(object);
            }
        } catch (JSONException e) {
            // put only throws for non-finite numbers, and only strings are put here
        }
        return array.toString();
    }

    @Override
    public final String serializeMarkups(Collection<VideoConfig> cached) {
        StringBuilder have = new StringBuilder();
        for (VideoConfig track : cached) {
            if (have.length() > 0) {
                have.append(',');
            }
            have.append(track.getId());
        }
        return endpoint("ad/check").appendQueryParameter("have", have.toString()).build().toString();
    }

    @Override
    public final String getSessionId() {
        return sessionId;
    }

    @Override
    public final String buildQuery(Map<String, String> report) {
        Uri.Builder builder = endpoint("log");
        appendAll(builder, report);
        return builder.build().toString();
    }
}
