/*
 * Turns strings into a slot config, an ad request markup or cache settings; the first two can fail
 * with ParseException as well as JSONException.
 */
package com.ad.media;

import com.ads.playback.SlotConfig;
import com.ad.media.playback.config.CacheConfig;
import com.ad.media.playback.error.ParseException;
import com.ads.media.playback.markup.AdMarkup;

import org.json.JSONException;

interface DataSource {
  public SlotConfig getAd(String adId) throws JSONException, ParseException;

  public AdMarkup getRequest(String json)
    throws JSONException, ParseException;

  public CacheConfig getSettings(String json) throws JSONException;
}
