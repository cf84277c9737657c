package com.ad.media.playback.source;

import android.net.Uri;

/**
 * Makes the URLs of the ad server's endpoints.
 */
public interface SourceFactory {
    /**
     * A builder for the endpoint at path below the ad server's base URL.
     */
    Uri.Builder create(String path);
}
