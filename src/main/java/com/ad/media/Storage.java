/*
 * Declares the persistence operations for the ad cache: directory setup and version check, reading
 * and replacing config, user settings and metadata, saving and deleting ad responses, and opening,
 * measuring, marking and deleting media files. FileStorage implements it on files, and
 * ExpiredFileCleaner uses deleteEntry to remove stale media.
 */
package com.ad.media;

import com.ads.playback.PartialFile;
import com.ads.playback.SlotConfig;
import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.MetaData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;

interface Storage {
    TaskResult prepareDirectory();

    TaskResult checkSdkVersion();

    TaskResult writeSuccessMarker(PartialFile partialFile);

    Result<String> getMediaConfig();

    Result<String> getUserConfig();

    Result<String> getMutableMetaData();

    Result<SlotConfig> loadResponses();

    TaskResult saveResponse(AdMarkup adMarkup);

    void deleteResponse(AdMarkup adMarkup);

    TaskResult saveMetaData(MetaData metaData);

    TaskResult readFile(PartialFile partialFile);

    Result<FileOutputStream> openOutputStream(PartialFile partialFile);

    Result<FileInputStream> openInputStream(PartialFile partialFile);

    TaskResult saveMediaConfig(CacheConfig cacheConfig);

    TaskResult saveUserConfig(SoundSettings soundSettings);

    Collection<String> listFileNames();

    void deleteEntry(String str);
}
