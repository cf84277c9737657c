// Stand-in for Google Mobile Ads (an ad service: its SDK loads its engine from Google Play services, which this host lacks): only the members this app calls.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAdOptions;

public interface NativeMediationAdRequest {
    NativeAdOptions getNativeAdOptions();

    boolean isUnifiedNativeAdRequested();
}
