package com.ads.playback;

/**
 * Feature availability checks.
 */
public final class FeatureChecks {

    /** Bit flags for feature availability. */
    public enum FeatureFlag {

        /**
         * Values 1, 2 and 4 are distinct bits, so flags can be OR-ed into one mask.
         */
        MEDIA_USER_ATTRIBUTE   (1 << 0),
        NATIVE_API              (1 << 1),
        INTERSTITIAL_CLOSE_API  (1 << 2);

        private final int bitValue;

        FeatureFlag(int bitValue) {
            this.bitValue = bitValue;
        }
    }

    /** Whether a given feature flag is supported; currently no flag is. */
    public static boolean isSupported(FeatureFlag flag) {
        // Every branch returns false, so the result never depends on the flag; a null flag throws
        // NullPointerException.
        switch (flag) {
            case MEDIA_USER_ATTRIBUTE:
                return false;
            case NATIVE_API:
                return false;
            case INTERSTITIAL_CLOSE_API:
                return false;
            default:
                return false;
        }
    }
}
