package com.ad.media.playback.source;

import android.net.Uri;

/**
 * Endpoints below the base URL in the system property ad.api.base_url, read once.
 */
public final class DefaultSourceFactory implements SourceFactory {
    private static final String BASE_URL = System.getProperty("ad.api.base_url", "https://ad-api.example/");

    @Override
    public Uri.Builder create(String path) {
        return Uri.parse(BASE_URL).buildUpon().appendEncodedPath(path);
    }
}
