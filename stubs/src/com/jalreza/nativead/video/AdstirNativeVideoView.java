// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this
// app calls. load() keeps the video and reports onLoad; nothing is fetched or played.
package com.jalreza.nativead.video;

import android.content.Context;
import android.widget.FrameLayout;

public class AdstirNativeVideoView extends FrameLayout {
    private AdstirNativeVideoListener listener;
    private AdstirNativeVideo video;

    public AdstirNativeVideoView(Context context) {
        super(context);
    }

    public void setAdstirNativeVideoListener(AdstirNativeVideoListener listener) {
        this.listener = listener;
    }

    public void load(AdstirNativeVideo video) {
        this.video = video;
        if (listener != null) {
            listener.onLoad();
        }
    }
}
