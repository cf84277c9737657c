package jp.co.welbeno.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds a new grayscale filter on every call; nothing is cached.
 */
public final class ColorFilterType1 implements ColorFilterProvider {
    @Override
    public ColorFilter createColorFilter() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);

        return new ColorMatrixColorFilter(cm);
    }
}
