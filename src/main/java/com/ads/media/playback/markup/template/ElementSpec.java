/*
 * Holds the content of one template element as a tagged union: type picks which of the seven
 * content fields is read. The constructor stores every argument as given and checks nothing, so a
 * caller must fill the field that matches type.
 */
package com.ads.media.playback.markup.template;

import com.ads.media.playback.markup.ImageRef;
import com.ads.media.playback.markup.html.HtmlContent;

/**
 * What an element shows: type says which of the other fields holds the content.
 */
public final class ElementSpec {
    /**
     * Each ElementType selects the field of like name, e.g. ANIMATED_IMAGE reads animatedImage and
     * COUNT_CIRCLE reads countCircle.
     */
    public final ElementType type;
    public final ImageRef image;
    public final TextElement text;
    public final ElementSource movie;
    public final HtmlContent html;
    public final ImageSequence animatedImage;
    public final ProgressColors countCircle;
    public final DualImage progressBar;

    public ElementSpec(ElementType type, ImageRef image, TextElement text, ElementSource movie, HtmlContent html,
                       ImageSequence animatedImage, ProgressColors countCircle, DualImage progressBar) {
        this.type = type;
        this.image = image;
        this.text = text;
        this.movie = movie;
        this.html = html;
        this.animatedImage = animatedImage;
        this.countCircle = countCircle;
        this.progressBar = progressBar;
    }
}
