/*
 * The actions a tapped ClickableArea performs; OPEN_URL uses the area's url.
 */
package com.ads.media.playback.markup.template;

public enum AreaAction {
    OPEN_URL, PLAY_IN_FULLSCREEN, REDIRECT, CLOSE, TOGGLE_SOUND, REPLAY, PAUSE_RESUME
}
