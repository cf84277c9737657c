package com.ad.media.playback.config.preload;

/**
 * A request to the dispatcher about an ad's media, named for the event that makes it.
 */
public abstract class PreloadPolicy {
    /**
     * One of the PreloadMode constants.
     */
    public abstract int mode();
}
