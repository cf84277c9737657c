// Stand-in for the request-handler base class of the renamed Picasso copy in com.image.loader (the
// rest of that copy is gone). It is joined to the served Picasso 2.5.2: it extends
// com.squareup.picasso.RequestHandler and adds only the sampling helpers that
// ResourceRequestHandler calls, because Picasso keeps its own ones package-private.
package com.image.loader;

import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

abstract class ImageSourceHandler extends RequestHandler {

    /**
     * Options for decoding the request's image, or null when neither a target size nor a bitmap
     * config is asked for. With a target size only the bounds are decoded first.
     */
    static BitmapFactory.Options createBitmapOptions(Request request) {
        boolean justBounds = request.hasSize();
        if (!justBounds && request.config == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = justBounds;
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        return options;
    }

    /** True when the options ask for a bounds-only decode before the real one. */
    static boolean requiresSampling(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    /**
     * Sets options.inSampleSize from the decoded bounds (options.outWidth/outHeight) and the
     * target size, and turns the bounds-only decode off so the options serve the real decode.
     * A target side of 0 leaves that side free; centerInside keeps the whole image inside the
     * target, otherwise the image may overflow one side.
     */
    static void calculateInSampleSize(int targetWidth, int targetHeight,
            BitmapFactory.Options options, Request request) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            if (targetHeight == 0) {
                sampleSize = (int) Math.floor((float) width / (float) targetWidth);
            } else if (targetWidth == 0) {
                sampleSize = (int) Math.floor((float) height / (float) targetHeight);
            } else {
                int heightRatio = (int) Math.floor((float) height / (float) targetHeight);
                int widthRatio = (int) Math.floor((float) width / (float) targetWidth);
                sampleSize = request.centerInside
                        ? Math.max(heightRatio, widthRatio)
                        : Math.min(heightRatio, widthRatio);
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }
}
