/*
 * Byte and crypto helpers. The read methods load a whole file or stream into memory.
 * getAndroidId16 returns a cached 16-character ANDROID_ID. The AES methods build a key from a
 * string's bytes and use the bare "AES" transformation. decryptBitmapSampled reverses encryptAes
 * and decodes the plain bytes into a Bitmap, optionally downsampled.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    /**
     * Once set, getAndroidId16 returns this value without reading settings again, whatever Context
     * is passed.
     */
    private static String androidIdCache;

    /**
     * Get all bytes of a File.
     */
    public static byte[] readFileBytes(final File file) throws IOException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return readStreamBytes(stream);
        } finally {
            // Close errors are swallowed, so the caller sees the bytes that were read or the
            // read's own exception.
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException ignore) {}
            }
        }
    }


    /**
     * Get all bytes of an InputStream.
     */
    public static byte[] readStreamBytes(final InputStream stream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int readCount;
        // read returns -1 only at end of stream. Each chunk of up to 1024 bytes is appended, so
        // the result holds the whole stream.
        while ((readCount = stream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, readCount);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Get ANDROID_ID, truncated or zero-padded to 16 characters.
     */
    public static String getAndroidId16(final Context context) {
        if (null != androidIdCache) {
            return androidIdCache;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A 20-character ID keeps its first 16 characters; a 14-character ID gets two leading
        // zeros.
        if (16 < androidId.length()) {
            androidId = androidId.substring(0, 16);
        } else {
            while (androidId.length() < 16) {
                androidId = "0" + androidId;
            }
        }
        androidIdCache = androidId;
        return androidId;
    }

    /**
     * Encrypt using AES.
     */
    public static byte[] encryptAes(final byte[] data,
            final String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        // The bare "AES" name takes the provider's default mode and padding. Decryption uses the
        // same name so it can reverse this.
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, buildAesKey(key));
        return cipher.doFinal(data);
    }

    /**
     * Decode an encrypted binary to Bitmap.
     */
    public static Bitmap decryptBitmap(final byte[] input,
            final String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // A sample size of 1 decodes at full resolution.
        return decryptBitmapSampled(input, key, 1);
    }

    /**
     * Decode an encrypted binary to sampled Bitmap.
     */
    public static Bitmap decryptBitmapSampled(final byte[] input,
            final String key, int inSampleSize) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        if (input == null) {
            // Returns null for null input before any cipher work is done.
            return null;
        }
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, buildAesKey(key));

        final byte[] decrypted = cipher.doFinal(input);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // BitmapFactory scales by this factor on each side. For example, 2 gives half the width
        // and height, a quarter of the pixels.
        opts.inSampleSize = inSampleSize;

        // decodeByteArray returns null when the decrypted bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length, opts);
    }

    private static SecretKeySpec buildAesKey(final String key) {
        // Uses the string's bytes in the platform default charset. AES accepts only 16, 24 or 32
        // key bytes, so a 16-character ASCII string such as getAndroidId16's gives an AES-128 key.
        return new SecretKeySpec(key.getBytes(), "AES");
    }
}
