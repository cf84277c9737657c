/*
 * Checks an id and format against a cache config, returning an ErrorCode, and tests whether an ad
 * is usable at a given time.
 */
package com.ads.playback;

import com.ad.media.AdFormat;
import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;

public interface SourceResolver {

    ErrorCode check(String id, AdFormat format, CacheConfig config);

    boolean isUsable(AdMarkup ad, long time);

    boolean isUsableFor(AdMarkup ad, String id, AdFormat format, long time);
}
