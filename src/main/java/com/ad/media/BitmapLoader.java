/*
 * Decodes a cached image file into a Bitmap and returns an error result instead of throwing. A
 * null decode and an OutOfMemoryError each map to their own error code, and both are logged with
 * the file key and the bytes loaded.
 */
package com.ad.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;

public final class BitmapLoader {
    public static Result<Bitmap> load(PartialFile localCacheFile) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(localCacheFile.getSourceUrl());
            if (bitmap == null) {
                Logger.logWarning(String.format("BitmapFactory.decodeFile return null: File %s, Size: %d.", new Object[] { localCacheFile.key, localCacheFile.getBytesLoaded() }));
                return Result.error(ErrorCode.BITMAP_FACTORY_DECODE_FAIL_INVALID_IMAGE);
            }
            return Result.success(bitmap);
        } catch (OutOfMemoryError e) {
            Logger.logError(new Exception(String.format("BitmapFactory.decodeFile raise OutOfMemoryError: File %s, Size: %d.", new Object[] { localCacheFile.key, localCacheFile.getBytesLoaded() }), e));
            return Result.error(ErrorCode.BITMAP_FACTORY_DECODE_FAIL_OUT_OF_MEMORY_ERROR);
        }
    }
}
