package com.ads.media.playback.markup.template;

/**
 * When an element or area shows: by playback time (timing may be null), by sound state and by
 * play state.
 */
public final class VisibilityRule {
    public enum SoundCondition {
        ALWAYS, ONLY_WHEN_ENABLED, ONLY_WHEN_DISABLED
    }

    public enum PlayCondition {
        ALWAYS, ONLY_WHEN_PLAYING, ONLY_WHEN_PAUSED
    }

    public final TimingRule timing;
    public final SoundCondition enabledState;
    public final PlayCondition playState;

    public VisibilityRule(TimingRule timing, SoundCondition enabledState, PlayCondition playState) {
        this.timing = timing;
        this.enabledState = enabledState;
        this.playState = playState;
    }
}
