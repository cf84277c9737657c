package com.ads.media.playback.markup.template;

/**
 * A text element. text may hold "<br>" line breaks; color is an ARGB hex string. padding and
 * textSize are in template units, null for none.
 */
public final class TextElement {
    public enum Gravity {
        START, CENTER, END
    }

    public final String text;
    public final Gravity gravity;
    public final int fontSize;
    public final String color;
    public final boolean bold;
    public final Integer padding;
    public final Integer textSize;

    public TextElement(String text, Gravity gravity, int fontSize, String color, boolean bold, Integer padding,
                       Integer textSize) {
        this.text = text;
        this.gravity = gravity;
        this.fontSize = fontSize;
        this.color = color;
        this.bold = bold;
        this.padding = padding;
        this.textSize = textSize;
    }
}
