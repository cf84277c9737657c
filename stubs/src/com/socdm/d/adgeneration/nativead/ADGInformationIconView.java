// Stand-in for the Ad Generation (ADG) SDK's ad-information mark: a small "i" label.
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ADGInformationIconView extends LinearLayout {
    public enum Corner {
        TOP_RIGHT
    }

    public enum BackgroundType {
        BLACK
    }

    /**
     * Ignores all but the context, unlike the SDK's mark, which uses the corner and background
     * given.
     */
    public ADGInformationIconView(Context context, ADGNativeAd ad, boolean expandable, Corner corner,
            BackgroundType backgroundType) {
        super(context);
        TextView mark = new TextView(context);
        mark.setText("i");
        mark.setTextColor(Color.WHITE);
        mark.setBackgroundColor(Color.BLACK);
        addView(mark);
    }
}
