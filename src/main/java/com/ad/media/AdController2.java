package com.ad.media;

import android.content.Context;

import com.ads.playback.ErrorCode2;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.playback.model.click.ClickInfo;
import com.ads.playback.model.click.ClickType;
import com.ads.playback.tracking.TrackingInfo;

import java.util.Map;

/**
 * Entry points for ad requests, event logging and plain URL pings. AdController3 implements each
 * of them by enqueuing a task and waking its queue.
 */
interface AdController2 {
    void enqueueEvent(String tag);

    void init(Context context);

    void logEvent(ActiveAd activeAd, RequestToken2 token, boolean fullscreen, long volume, double position, ClickType click, TrackingInfo clickInfo, ClickInfo clickUrl, Map<String, String> partitions);

    void requestAd(RequestToken2 token, String action, ErrorCode2 errorCode, String body, AdMarkup markup, AdFormat ad, Long partition, Boolean ad2, int items);

    void start();
}
