/*
 * Keeps reward screen settings as static strings shared by every subclass, converting the color
 * and gravity strings to ints on demand.
 */
package jp.co.velnelin.ui;

import android.graphics.Color;

public class RewardConfigBase {
    protected static String title;
    protected static String buttonString;
    protected static String buttonGravity;
    protected static String loadingMessage;
    protected static String barColor;
    protected static String url;
    protected static String ownerId;
    protected static String apiKey;
    protected static String fromId;

    public static int parseBarColor() {
        // Color text that Color.parseColor cannot read makes it throw IllegalArgumentException.
        return Color.parseColor(barColor);
    }

    public static int parseGravity() {
        return Integer.parseInt(buttonGravity);
    }
}
