/*
 * Lets Picasso decode bitmaps from Android resources. canHandleRequest accepts a request that has
 * a nonzero resourceId or an android.resource URI. load resolves the Resources and id through
 * ResourceUtils, builds decode options and, when requiresSampling says so, adjusts them with
 * calculateInSampleSize before the final decode.
 */
package com.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;

/** Loads images from Android resources. */
final class ResourceRequestHandler extends ImageSourceHandler {

  /**
   * Used only to look up the Resources object in load.
   */
  private final Context context;

  ResourceRequestHandler(Context context){
    this.context = context;
  }

  /**
   * A nonzero resource id is enough on its own, so the URI scheme is checked only when the id is
   * 0.
   */
  @Override public boolean canHandleRequest(Request request) {
    if (request.resourceId != 0) {
      return true;
    }
    return "android.resource".equals(request.uri.getScheme());
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    Resources res = ResourceUtils.getResources(context, request);
    int id = ResourceUtils.getResourceId(res, request);

    BitmapFactory.Options options = createBitmapOptions(request);
    if (requiresSampling(options)) {
      // The bitmap from this first pass is discarded; calculateInSampleSize uses only what the
      // decode writes into options.
      BitmapFactory.decodeResource(res, id, options);
      calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
    }
    // The result is reported as loaded from DISK.
    return new Result(BitmapFactory.decodeResource(res, id, options), Picasso.LoadedFrom.DISK);
  }
}
