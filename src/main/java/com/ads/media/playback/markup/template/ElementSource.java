package com.ads.media.playback.markup.template;

/**
 * The movie of a MOVIE element; source is the part of the video frame to show, or null for the
 * whole frame.
 */
public final class ElementSource {
    public final MovieSource source;

    public ElementSource(MovieSource source) {
        this.source = source;
    }
}
