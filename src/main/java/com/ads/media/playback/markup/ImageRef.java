package com.ads.media.playback.markup;

/**
 * A media file of an ad (movie, image or HTML resource). key is its URL and names its cache entry;
 * persistent files are kept across ads. name is how an HTML template refers to it.
 */
public final class ImageRef {
    public final String key;
    public final boolean persistent;
    public final String name;

    public ImageRef(String key, boolean persistent, String name) {
        this.key = key;
        this.persistent = persistent;
        this.name = name;
    }

    @Override
    public String toString() {
        return key;
    }
}
