/*
 * Contract of the ad controller: init with an Android Context and start, then three reporting
 * calls that take an ad request outcome, a playback tracking event with its viewing state, or a
 * bare URL string; AdController3 implements it by queueing HTTP tasks.
 */
package com.ad.media;

import android.content.Context;

import com.ads.playback.ErrorCode;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ad.media.playback.progress.DisplayMode;

import java.util.Map;

interface AdController2 {
    void enqueueEvent(String url);

    void init(Context context);

    void logEvent(ActiveAd activeAd, RequestToken2 token, boolean soundOn, long position, double maxVisibleRatio, BeaconType beaconType, DisplayMode displayMode, TrackingPoint trackingPoint, Map<String, String> extraParams);

    void requestAd(RequestToken2 token, String slotId, ErrorCode errorCode, String body, AdMarkup markup, AdFormat format, Long shownAt, Boolean soundOn, int position);

    void start();
}
