package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

/**
 * Carries MediaPlayer's what and extra codes, and repeats them in the message for logs.
 */
final class MediaPlayerException extends ParseException {
    final int extra;
    final int what;

    public MediaPlayerException(ErrorCode errorCode2, int what2, int extra2) {
        super(errorCode2, "what=" + what2 + ", extra=" + extra2, null);
        this.what = what2;
        this.extra = extra2;
    }
}
