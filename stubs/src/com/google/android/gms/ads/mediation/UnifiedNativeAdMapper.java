// Stand-in for Google Mobile Ads (an ad service: its SDK loads its engine from Google Play services, which this host lacks): only the members this app calls.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * The setters here only store their values: the SDK's mapper also has getters through which the
 * SDK reads the ad back, and this stub has none, so nothing set here is ever read.
 */
public abstract class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private Double starRating;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;
    private boolean hasVideoContent;
    private View mediaView;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public final void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    public final void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public final void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public final void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public void recordImpression() {
    }

    public void handleClick(View view) {
    }
}
