// Stand-in for Google Mobile Ads (an ad service: its SDK loads its engine from Google Play services, which this host lacks): only the members this app calls.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public interface CustomEventNativeListener extends CustomEventListener {
    void onAdLoaded(UnifiedNativeAdMapper mapper);
}
