package com.ads.playback;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 to URL-safe Base64 key used for cache file names.
 */
public class HashUtil {

    private static final String TAG = "com.a.a.a.g";

    /**
     * Returns URL-safe Base64(SHA-256(input)) with no padding/wrapping.
     * Returns null if SHA-256 is unavailable.
     */
    public static String sha256Base64(String input) {
        final MessageDigest digest;
        try {
            // On failure this returns null, and PartialFile.getFileName falls back to a sanitized
            // key.
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            return null;
        }
        // getBytes() uses the platform default charset, so names for non-ASCII keys depend on it.
        digest.update(input.getBytes());
        // The 32-byte digest encodes to 43 characters drawn only from letters, digits, '-' and
        // '_'.
        return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
