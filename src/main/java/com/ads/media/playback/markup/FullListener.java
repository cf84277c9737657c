package com.ads.media.playback.markup;

/**
 * An instruction in an ad check response: ADD stores value under key in the metadata, REMOVE drops
 * the tracked creative whose id is key.
 */
public final class FullListener {
    public enum Action {
        ADD, REMOVE
    }

    public final Action action;
    public final String key;
    public final String value;

    public FullListener(Action action, String key, String value) {
        this.action = action;
        this.key = key;
        this.value = value;
    }
}
