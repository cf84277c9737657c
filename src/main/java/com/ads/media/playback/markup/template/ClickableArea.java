package com.ads.media.playback.markup.template;

/**
 * A tappable box in template units. url is used by OPEN_URL; visibility may be null.
 */
public final class ClickableArea {
    public final AreaAction action;
    public final int left;
    public final int top;
    public final int zIndex;
    public final int width;
    public final int height;
    public final VisibilityRule visibility;
    public final String url;

    public ClickableArea(AreaAction action, int left, int top, int zIndex, int width, int height,
                         VisibilityRule visibility, String url) {
        this.action = action;
        this.left = left;
        this.top = top;
        this.zIndex = zIndex;
        this.width = width;
        this.height = height;
        this.visibility = visibility;
        this.url = url;
    }
}
