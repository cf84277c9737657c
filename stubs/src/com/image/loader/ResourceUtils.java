// Stand-in for the resource look-ups of the image loader copy in com.image.loader (the rest of that
// copy is gone), written from what ResourceRequestHandler needs: which Resources hold the requested
// image, and its id there. A request names it by resource id, or by an android.resource URI of the
// form android.resource://package/id or android.resource://package/type/name.
package com.image.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.squareup.picasso.Request;

import java.io.FileNotFoundException;
import java.util.List;

final class ResourceUtils {
    private ResourceUtils() {
    }

    /** This app's resources for a resource id or a URI of this app; else those of the package the URI names. */
    static Resources getResources(Context context, Request request) throws FileNotFoundException {
        String owner = request.resourceId != 0 ? null : request.uri.getAuthority();
        if (owner == null || owner.equals(context.getPackageName())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(owner);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("the image's package is not installed: " + owner);
        }
    }

    /** The requested image's resource id: the request's own, else the number or type and name its URI gives. */
    static int getResourceId(Resources resources, Request request) throws FileNotFoundException {
        if (request.resourceId != 0) {
            return request.resourceId;
        }
        List<String> path = request.uri.getPathSegments();
        int id = 0;
        if (path.size() == 1 && path.get(0).matches("\\d+")) {
            id = Integer.parseInt(path.get(0));
        } else if (path.size() == 2) {
            id = resources.getIdentifier(path.get(1), path.get(0), request.uri.getAuthority());
        }
        if (id == 0) {
            throw new FileNotFoundException("no image resource at " + request.uri);
        }
        return id;
    }
}
