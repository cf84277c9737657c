package com.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/** Loads images from Android resources. */
final class ResourceRequestHandler extends ImageSourceHandler {

  private final Context context;

  ResourceRequestHandler(Context context){
    this.context = context;
  }

  @Override public boolean canHandle(ImageRequest request) {
    // A non-zero resourceId takes precedence over the URI, because 0 is never a valid Android
    // resource id.
    if (request.resourceId != 0) {
      return true;
    }
    return "android.resource".equals(request.uri.getScheme());
  }

  @Override public HandlerResult load(ImageRequest request) throws IOException {
    Resources res = ResourceUtils.getResources(context, request);
    int id = ResourceUtils.getResourceId(res, request);

    BitmapFactory.Options options = createBitmapOptions(request);
    // When sampling is needed, the first decode only fills the size fields of options so
    // calculateInSampleSize can choose a scale. The second decode then reuses the same options.
    if (requiresSampling(options)) {
      BitmapFactory.decodeResource(res, id, options);
      calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
    }
    return new HandlerResult(BitmapFactory.decodeResource(res, id, options), ImageLoader.LoadOrigin.DISK);
  }
}
