// Stand-in for Google Mobile Ads (an ad service: its SDK loads its engine from Google Play services, which this host lacks): only the members this app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    /** An image asset of a native ad; the SDK reads it through these getters. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
