/*
 * Holds one ViewabilityMode and converts it to and from lines of the form key:value; toString
 * writes soundEnabled:NAME plus a newline, which parse reads back.
 */
package com.ad.media;

import com.ads.media.playback.markup.AdMarkup;

final class SoundSettings {

    AdMarkup.ViewabilityMode soundMode;
    {
        this.soundMode = AdMarkup.ViewabilityMode.UNSPECIFIED;
    }

    /**
     * Lines not split into exactly two parts by ':', or with another key, are skipped; an unknown
     * name leaves the mode unchanged, so UNSPECIFIED remains unless a valid line sets it, and the
     * last valid line wins.
     */
    static SoundSettings parse(String text) {
        SoundSettings settings = new SoundSettings();
        String[] lines = text.split("\n");
        for (String line : lines) {
            String[] parts = line.split(":");
            if (parts.length == 2) {
                String key = parts[0];
                String value = parts[1];
                if (key.equals("soundEnabled")) {
                    try {
                        settings.soundMode = AdMarkup.ViewabilityMode.valueOf(value);
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
        return settings;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("soundEnabled:");
        sb.append(this.soundMode.toString());
        sb.append("\n");
        return sb.toString();
    }
}
