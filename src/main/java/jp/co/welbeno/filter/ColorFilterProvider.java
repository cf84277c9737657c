/*
 * Supplies a ColorFilter that implementations build for drawing.
 */
package jp.co.welbeno.filter;

import android.graphics.ColorFilter;

public interface ColorFilterProvider {
    ColorFilter createColorFilter();
}
