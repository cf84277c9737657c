/*
 * Playback error that keeps the MediaPlayer what and extra codes; e.g. what 1 and extra 2 give the
 * message "what=1, extra=2".
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

final class MediaPlayerException extends ParseException {
    final int extra;
    final int what;

    public MediaPlayerException(ErrorCode errorCode, int what, int extra) {
        super(errorCode, "what=" + what + ", extra=" + extra, null);
        this.what = what;
        this.extra = extra;
    }
}
