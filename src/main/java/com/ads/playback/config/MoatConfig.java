package com.ads.playback.config;

/**
 * Moat viewability measurement settings of the media config.
 */
public final class MoatConfig {
    public static final class Flags {
        public final boolean enabled;

        public Flags(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public final Flags flags;

    public MoatConfig(Flags flags) {
        this.flags = flags;
    }
}
