/*
 * Stores a nullable Boolean in ContentValues as 1 or 0, or as NULL when the Boolean is null.
 */
package jp.co.welbeno.content;

import android.content.ContentValues;

public final class ContentValuesHelper {
	private ContentValuesHelper() {
	}

	public static void putBoolean(final ContentValues values, final String key,
			final Boolean value) {
		if (value == null) {
			values.putNull(key);
		} else if (value) {
			values.put(key, 1);
		} else {
			values.put(key, 0);
		}
	}
}
