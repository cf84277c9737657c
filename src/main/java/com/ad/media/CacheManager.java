package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.VideoConfig;

import java.util.Collection;

/**
 * A track cache that is opened on a PartialFile and closed with close(). It extends LoadCallback,
 * so it also receives load results.
 */
public interface CacheManager extends LoadCallback {
    Collection<VideoConfig> getTracks();

    void addListener(AdMarkup adMarkup);

    void addTrack(VideoConfig track);

    void open(PartialFile file);

    void attachSource(RequestToken2 token, LoadListener listener);

    void setCallback(SoundSettings settings);

    boolean updateTrack(String key, VideoConfig track);

    SoundSettings getCallback();

    void removeTrack(VideoConfig track);

    /**
     * Drops the cached ads of the creative with this id (VideoConfig.getId()).
     */
    void removeTrack(String id);

    /**
     * A file of the ad could not be fetched or stored, so the ad cannot be shown.
     */
    void handleInaccessible(AdMarkup adMarkup, PartialFile file, ErrorCode errorCode);

    CacheConfig getStats();

    void close();

    boolean isReady();
}
