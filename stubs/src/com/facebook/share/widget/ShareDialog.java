// Stand-in for the Facebook Android SDK's share dialog: it opens the web share page for the link
// in a browser; the result comes back through the caller's CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface;
    private static final String SHARE_PAGE = "https://www.facebook.com/sharer/sharer.php";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link content can always be shared through the web share page. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void show(ShareLinkContent content) {
        Uri uri = Uri.parse(SHARE_PAGE).buildUpon()
                .appendQueryParameter("u", String.valueOf(content.getContentUrl()))
                .build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_CODE);
    }
}
