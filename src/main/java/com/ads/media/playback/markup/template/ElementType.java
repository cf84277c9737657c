/*
 * Kinds of template element; each one selects which ElementSpec field holds the content.
 */
package com.ads.media.playback.markup.template;

public enum ElementType {
    IMAGE, MOVIE, TEXT, HTML, ANIMATED_IMAGE, COUNT_CIRCLE, PROGRESS_BAR
}
