package com.ad.media;

import com.ads.playback.PartialFile;
import com.ad.media.playback.cache.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;
import com.ad.media.playback.model.Track;

import java.util.Collection;

/**
 * A track cache that is opened on a PartialFile and closed with close(). It extends LoadCallback,
 * so it also receives load results.
 */
public interface CacheManager extends LoadCallback {
    Collection<Track> getTracks();

    void addListener(AdMarkup adMarkup);

    void addTrack(Track track);

    void open(PartialFile dataloader);

    void attachSource(RequestToken2 token, LoadListener listener);

    void setCallback(SoundSettings settings);

    boolean updateTrack(String key, Track track);

    SoundSettings getCallback();

    void removeTrack(Track track);

    CacheConfig getStats();

    void close();

    boolean isReady();
}
