package com.ads.media.playback.markup.html;

import com.ads.media.playback.markup.ImageRef;

import java.util.List;

/**
 * An HTML creative: the page template laid out width x height CSS pixels wide, and the cached
 * files it refers to.
 */
public final class HtmlContent {
    public final String template;
    public final int width;
    public final int height;
    public final List<ImageRef> resources;

    public HtmlContent(String template, int width, int height, List<ImageRef> resources) {
        this.template = template;
        this.width = width;
        this.height = height;
        this.resources = resources;
    }
}
