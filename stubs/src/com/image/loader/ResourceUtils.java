// Stand-in for the resource helpers of the renamed Picasso copy in com.image.loader (the rest of
// that copy is gone; the served Picasso 2.5.2 keeps its own ones package-private). Only the members
// ResourceRequestHandler calls: they resolve a request by resource id or by an
// android.resource://package/id or android.resource://package/type/name URI.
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

    /** The app's own resources for a resource id, otherwise those of the URI's package. */
    static Resources getResources(Context context, Request request) throws FileNotFoundException {
        if (request.resourceId != 0 || request.uri == null) {
            return context.getResources();
        }
        String pkg = request.uri.getAuthority();
        if (pkg == null) {
            throw new FileNotFoundException("No package provided: " + request.uri);
        }
        try {
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("Unable to obtain resources for package: " + request.uri);
        }
    }

    /** The request's resource id, or the one its URI names by number or by type and name. */
    static int getResourceId(Resources resources, Request request) throws FileNotFoundException {
        if (request.resourceId != 0 || request.uri == null) {
            return request.resourceId;
        }
        String pkg = request.uri.getAuthority();
        if (pkg == null) {
            throw new FileNotFoundException("No package provided: " + request.uri);
        }
        List<String> segments = request.uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            throw new FileNotFoundException("No path segments: " + request.uri);
        }
        if (segments.size() == 1) {
            try {
                return Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("Last path segment is not a resource ID: " + request.uri);
            }
        }
        if (segments.size() == 2) {
            return resources.getIdentifier(segments.get(1), segments.get(0), pkg);
        }
        throw new FileNotFoundException("More than two path segments: " + request.uri);
    }
}
