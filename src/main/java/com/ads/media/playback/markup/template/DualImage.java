package com.ads.media.playback.markup.template;

import com.ads.media.playback.markup.ImageRef;

/**
 * The two images of a progress bar element.
 */
public final class DualImage {
    public final ImageRef firstSource;
    public final ImageRef secondSource;

    public DualImage(ImageRef firstSource, ImageRef secondSource) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
    }
}
