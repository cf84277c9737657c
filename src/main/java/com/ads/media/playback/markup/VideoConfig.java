package com.ads.media.playback.markup;

/**
 * The campaign and creative an ad belongs to. Plays, clicks and pacing are counted per creative.
 */
public final class VideoConfig {
    public final int campaignId;
    public final int creativeId;

    public VideoConfig(int campaignId, int creativeId) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
    }

    /**
     * "campaignId-creativeId", the key used in storage and requests.
     */
    public String getId() {
        return campaignId + "-" + creativeId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VideoConfig)) return false;
        VideoConfig that = (VideoConfig) other;
        return campaignId == that.campaignId && creativeId == that.creativeId;
    }

    @Override
    public int hashCode() {
        return campaignId * 31 + creativeId;
    }
}
