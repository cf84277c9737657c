/*
 * Immutable pair of a URL and a flag marking whether it may be cached.
 */
package com.ads.playback;

public final class MediaSource {

    public final String url;
    public final boolean cacheable;

    public MediaSource(String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
    }
}
