package com.ad.media;

import com.ads.playback.ErrorCode2;
import com.ads.playback.error.UnknownTypeException;

public enum CreativeType {
    NOT_LOADED(0),
    MOVIE(1),
    IMAGE(2);

    public final int code;

    CreativeType(int code) {
        this.code = code;
    }

    /**
     * Linear search over the declared codes. An unmatched code throws ENUM_UNKNOWN_CREATIVE_TYPE
     * rather than returning null.
     */
    public static CreativeType fromCode(int code) throws UnknownTypeException {
        for (CreativeType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new UnknownTypeException(ErrorCode2.ENUM_UNKNOWN_CREATIVE_TYPE, code);
    }
}
