// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this
// app calls. The image at the URL is not fetched, so the view stays empty.
package com.jalreza.nativead.video;

import android.content.Context;
import android.widget.ImageView;

class ImageViewAsync extends ImageView {
    private final String url;

    ImageViewAsync(Context context, String url) {
        super(context);
        this.url = url;
    }
}
