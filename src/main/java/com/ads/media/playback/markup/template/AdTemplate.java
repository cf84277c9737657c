package com.ads.media.playback.markup.template;

import java.util.List;

/**
 * A custom layout: elements and clickable areas placed in a width x height coordinate space that
 * is scaled to the view showing it.
 */
public final class AdTemplate {
    public final int width;
    public final int height;
    public final List<TemplateElement> elements;
    public final List<ClickableArea> clickableAreas;

    public AdTemplate(int width, int height, List<TemplateElement> elements, List<ClickableArea> clickableAreas) {
        this.width = width;
        this.height = height;
        this.elements = elements;
        this.clickableAreas = clickableAreas;
    }
}
