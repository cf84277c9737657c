package com.ad.media.playback.error;

import com.ads.playback.ErrorCode;

/**
 * A failure that carries an SDK error code: a response or markup that cannot be read, an unknown
 * enum code, or a movie player that cannot go on.
 */
public class ParseException extends Exception {
    public final ErrorCode errorCode;

    public ParseException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * For an enum code that no constant has; the raw value goes into the message.
     */
    public ParseException(ErrorCode errorCode, int value) {
        this(errorCode, errorCode + ": " + value, null);
    }
}
