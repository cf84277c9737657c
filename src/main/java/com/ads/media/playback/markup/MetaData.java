package com.ads.media.playback.markup;

import java.util.Collection;
import java.util.List;

/**
 * Pacing data kept per creative id (VideoConfig.getId()): a time before which the creative may
 * not show again, and blocked time spans. toString() gives the stored form that setJson reads.
 */
public interface MetaData {
    void put(String key, String value);

    void put(String key, List<RangeListener> ranges);

    /**
     * The earliest time the creative may show, or null when nothing holds it back.
     */
    Long nextAllowedTime(VideoConfig videoConfig);

    void setJson(String stored);

    /**
     * Drops the data of creatives that are not among tracks.
     */
    void setTracks(Collection<VideoConfig> tracks);
}
