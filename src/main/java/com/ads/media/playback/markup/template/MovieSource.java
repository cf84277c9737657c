/*
 * A crop rectangle of the video frame, compared by its four fields so equal regions match as map
 * keys or set members.
 */
package com.ads.media.playback.markup.template;

/**
 * A region of the video frame, in video pixels.
 */
public final class MovieSource {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public MovieSource(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MovieSource)) return false;
        MovieSource that = (MovieSource) other;
        return x == that.x && y == that.y && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // Folds x, y, width and height with the multiplier 31, consistent with equals; e.g. (0, 0,
        // 2, 3) gives (0 * 31 + 2) * 31 + 3 = 65.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
