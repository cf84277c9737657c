// Stand-in for the request-handler base class of the image loader copy in com.image.loader (the rest
// of that copy is gone), joined to the served Picasso 2.5.2: it extends its RequestHandler and adds
// the decode helpers that ResourceRequestHandler calls. When the request asks for a target size, the
// first decode reads only the image's bounds; the sample size then shrinks the second, real decode.
package com.image.loader;

import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

abstract class ImageSourceHandler extends RequestHandler {

    /** Decode options in the request's bitmap config; bounds only when it asks for a target size. */
    static BitmapFactory.Options createBitmapOptions(Request request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = request.hasSize();
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        return options;
    }

    /** True when the options read the bounds first, to choose a sample size. */
    static boolean requiresSampling(BitmapFactory.Options options) {
        return options.inJustDecodeBounds;
    }

    /**
     * Sets the sample size from the bounds read and the target size (a side of 0 is not bounded),
     * so that the decoded image still covers the target, or fits in it when the request centres it
     * inside; then readies the options for the real decode.
     */
    static void calculateInSampleSize(int targetWidth, int targetHeight,
            BitmapFactory.Options options, Request request) {
        float widthRatio = targetWidth == 0 ? 0 : (float) options.outWidth / targetWidth;
        float heightRatio = targetHeight == 0 ? 0 : (float) options.outHeight / targetHeight;
        boolean fitInside = request.centerInside || targetWidth == 0 || targetHeight == 0;
        float ratio = fitInside ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);
        options.inSampleSize = Math.max(1, (int) ratio);
        options.inJustDecodeBounds = false;
    }
}
