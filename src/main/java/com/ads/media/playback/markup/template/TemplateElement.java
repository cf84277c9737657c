package com.ads.media.playback.markup.template;

/**
 * One element of a template with its box in template units. visibility may be null (always
 * shown).
 */
public final class TemplateElement {
    public final ElementSpec content;
    public final int left;
    public final int top;
    public final int zIndex;
    public final int width;
    public final int height;
    public final VisibilityRule visibility;

    public TemplateElement(ElementSpec content, int left, int top, int zIndex, int width, int height,
                           VisibilityRule visibility) {
        this.content = content;
        this.left = left;
        this.top = top;
        this.zIndex = zIndex;
        this.width = width;
        this.height = height;
        this.visibility = visibility;
    }
}
