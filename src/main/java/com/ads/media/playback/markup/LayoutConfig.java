package com.ads.media.playback.markup;

/**
 * The creative's size in pixels, and the size class it was made for.
 */
public final class LayoutConfig {
    public enum SizeType {
        W320_H180, W640_H360, W300_H250, W600_H500, FREE_SIZE
    }

    public final int width;
    public final int height;
    public final SizeType sizeType;

    public LayoutConfig(int width, int height, SizeType sizeType) {
        this.width = width;
        this.height = height;
        this.sizeType = sizeType;
    }
}
