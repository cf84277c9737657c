package com.ad.media;

import java.nio.ByteBuffer;

/**
 * H.264 track config read from the movie: frame size, SPS and PPS with Annex B start codes (the
 * decoder's csd-0 and csd-1), and AVC profile and level.
 */
final class VideoConfig {
    final int width;
    final int height;
    final ByteBuffer csd0;
    final ByteBuffer csd1;
    final int profile;
    final int level;

    VideoConfig(int width, int height, ByteBuffer csd0, ByteBuffer csd1, int profile, int level) {
        this.width = width;
        this.height = height;
        this.csd0 = csd0;
        this.csd1 = csd1;
        this.profile = profile;
        this.level = level;
    }
}
