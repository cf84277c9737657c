package com.ads.media.playback.markup.template;

import com.ads.media.playback.markup.ImageRef;

import java.util.List;

/**
 * Frames shown one after another, each for frameDurationMs, repeating when loop is set.
 */
public final class ImageSequence {
    public final List<ImageRef> images;
    public final int frameDurationMs;
    public final boolean loop;

    public ImageSequence(List<ImageRef> images, int frameDurationMs, boolean loop) {
        this.images = images;
        this.frameDurationMs = frameDurationMs;
        this.loop = loop;
    }
}
