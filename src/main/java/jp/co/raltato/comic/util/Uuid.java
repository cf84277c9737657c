/*
 * Returns a per-install identifier kept under pref_key_uuid in Preferences. Preferences.init must
 * have run first. The first call makes a random string in version-4 UUID layout and stores it, and
 * later calls return the stored value.
 */
package jp.co.raltato.comic.util;

import android.text.TextUtils;

import java.util.Random;

/**
 * Uuid.
 */
public final class Uuid {
    public static synchronized String getUuid() {
        String uuid = Preferences.getInstance().readString("pref_key_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            Random rand = new Random();
            // OR-ing 0x4000 puts 4 in the third group's leading digit, and OR-ing 0x8000 into a
            // value below 0x3FFF gives a fourth group from 8000 to bffe.
            uuid = String.format(
                    "%04x%04x-%04x-%04x-%04x-%04x%04x%04x",
                    rand.nextInt(0xFFFF),
                    rand.nextInt(0xFFFF),
                    rand.nextInt(0xFFFF),
                    rand.nextInt(0x0FFF) | 0x4000,
                    rand.nextInt(0x3FFF) | 0x8000,
                    rand.nextInt(0xFFFF),
                    rand.nextInt(0xFFFF),
                    rand.nextInt(0xFFFF)
            );
            // Stored so each later call returns the same identifier; the method is synchronized,
            // so concurrent first calls cannot make two.
            Preferences.getInstance().writeString("pref_key_uuid", uuid);
        }
        return uuid;
    }
}
