/*
 * Builds a fixed sepia-style ColorMatrixColorFilter with no offsets that leaves alpha unchanged.
 */
package jp.co.welbeno.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public final class SepiaColorFilterProvider implements ColorFilterProvider {
    @Override
    public ColorFilter createColorFilter() {
        ColorMatrix cm = new ColorMatrix();
        // Each row sums weighted input red, green and blue, so white (255, 255, 255) becomes about
        // (204, 196, 107).
        float[] matrix = {
                0.2f, 0.3f, 0.3f, 0.0f, 0.0f,
                0.380f, 0.0f, 0.390f, 0.0f, 0.0f,
                0.2f, 0.11f, 0.11f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };
        cm.set(matrix);

        return new ColorMatrixColorFilter(cm);
    }
}
