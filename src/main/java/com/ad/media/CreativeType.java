/*
 * Maps creative type codes 0, 1 and 2 to constants; fromCode scans values() and throws a
 * ParseException carrying ENUM_UNKNOWN_CREATIVE_TYPE and the code for any other number, such as 3.
 */
package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

public enum CreativeType {
    NOT_LOADED(0),
    MOVIE(1),
    IMAGE(2);

    public final int code;

    CreativeType(int code) {
        this.code = code;
    }

    public static CreativeType fromCode(int code) throws ParseException {
        for (CreativeType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new ParseException(ErrorCode.ENUM_UNKNOWN_CREATIVE_TYPE, code);
    }
}
