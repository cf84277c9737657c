package com.ads.media.playback.markup.template;

/**
 * The playback time during which an element shows; startMs and endMs are used by the START modes.
 */
public final class TimingRule {
    public enum Mode {
        ALL_TIME, AFTER_VIEW_THROUGH, BEFORE_VIEW_THROUGH, START_END, START_MS_TO_BEFORE_VIEW_THROUGH
    }

    public final Mode mode;
    public final Integer startMs;
    public final Integer endMs;

    public TimingRule(Mode mode, Integer startMs, Integer endMs) {
        this.mode = mode;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
