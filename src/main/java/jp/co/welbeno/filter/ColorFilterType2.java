package jp.co.welbeno.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds a new filter that inverts the colors (white pages turn black) on every call; nothing is
 * cached.
 */
public final class ColorFilterType2 implements ColorFilterProvider {
    @Override
    public ColorFilter createColorFilter() {
        ColorMatrix cm = new ColorMatrix();
        float[] matrix = {
                -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
                0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };
        cm.set(matrix);

        return new ColorMatrixColorFilter(cm);
    }
}
