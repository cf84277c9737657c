package com.ad.media.playback.config;

import com.ad.media.AdFormat;
import com.ads.playback.config.MoatConfig;

import java.util.List;
import java.util.Set;

/**
 * The media config from the ad server: which slots exist for which formats, whether SDK error
 * reports are sent (enabled) and the Moat settings. json is the text it was read from, kept for
 * storage.
 */
public final class CacheConfig {
    public static final class SlotRule {
        public final Set<AdFormat> formats;
        public final String slotId;
        /**
         * Share of requests for the slot that are turned away with SUPPRESSED, from 0 to 1.
         */
        public final double suppressRate;

        public SlotRule(Set<AdFormat> formats, String slotId, double suppressRate) {
            this.formats = formats;
            this.slotId = slotId;
            this.suppressRate = suppressRate;
        }
    }

    public final String json;
    public final List<SlotRule> rules;
    public final boolean enabled;
    public final MoatConfig moat;

    public CacheConfig(String json, List<SlotRule> rules, boolean enabled, MoatConfig moat) {
        this.json = json;
        this.rules = rules;
        this.enabled = enabled;
        this.moat = moat;
    }
}
