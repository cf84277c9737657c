/*
 * Holds the four color strings of a countdown circle; the constructor stores them as given,
 * without parsing or checking the hex.
 */
package com.ads.media.playback.markup.template;

/**
 * Colors of the countdown circle, as ARGB hex strings.
 */
public final class ProgressColors {
    public final String elapsedColor;
    public final String remainingColor;
    public final String fillColor;
    public final String textColor;

    public ProgressColors(String elapsedColor, String remainingColor, String fillColor, String textColor) {
        this.elapsedColor = elapsedColor;
        this.remainingColor = remainingColor;
        this.fillColor = fillColor;
        this.textColor = textColor;
    }
}
