// Stand-in for Google Mobile Ads: only the members this app and the stand-ins use.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code of a load the service could not fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
