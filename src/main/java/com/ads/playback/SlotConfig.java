/*
 * Mutable holder for a slot's cache configuration, its ad markup items, and its full and per-key
 * range listeners. All fields are public and start null.
 */
package com.ads.playback;

import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.FullListener;
import com.ads.media.playback.markup.RangeListener;

import java.util.List;
import java.util.Map;

public final class SlotConfig {

    public CacheConfig config;
    public List<AdMarkup> mediaItems;
    public List<FullListener> fullListeners;
    public Map<String, List<RangeListener>> listenersByKey;
}
