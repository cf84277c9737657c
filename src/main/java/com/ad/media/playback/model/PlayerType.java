package com.ad.media.playback.model;

/**
 * The movie player: FULL_CACHE_PLAYER plays a completely cached file with MediaPlayer, PARTIAL_CACHE_PLAYER starts while the file is still loading.
 */
public enum PlayerType {
    FULL_CACHE_PLAYER, PARTIAL_CACHE_PLAYER
}
