package com.ads.media.playback.markup;

/**
 * Settings of the partial-cache player: startOffset is how many milliseconds of movie must be
 * cached ahead of the playing position.
 */
public final class PlaybackConfig {
    public final int startOffset;

    public PlaybackConfig(int startOffset) {
        this.startOffset = startOffset;
    }
}
