/*
 * Builds app deep-link URLs and shares comics to Twitter, Facebook and LINE. Each share method
 * picks a message for the comic when comicId is nonzero, reading the comic's name through
 * ComicInfo and cutting it to 20 characters, and a general message when comicId is 0. Twitter goes
 * to TweetActivity if TwitterHelper reports a login, and otherwise to
 * TwitterAuthorizationActivity. Facebook and LINE show a toast when their app cannot be used.
 */
package jp.co.welbeno.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.TweetActivity;
import jp.co.welbeno.sns.LineHelper;
import jp.co.welbeno.sns.TwitterAuthorizationActivity;
import jp.co.welbeno.sns.TwitterHelper;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.Api.JsonUtil.ComicInfo;

public final class ShareUtils {
    /**
     * Process-wide text set and read by callers through setShareText and getShareText; it starts
     * as an empty string.
     */
    private static String shareText = "";

    /**
     * For comicId 42 this gives the app_command_scheme value, "://", the app_authority value and
     * "/comic/42".
     */
    public static String getComicUrl(Context context, long comicId) {
        return context.getString(R.string.app_command_scheme) + "://" +
               context.getString(R.string.app_authority) +
               "/comic/" + comicId;
    }

    public static void openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, for
        // example an application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getMoveTabUrl(Context context, String tabId) {
        return context.getString(R.string.app_command_scheme) + "://" +
                context.getString(R.string.app_authority) +
                "/move_tab/" + tabId;
   }

    public static void shareToTwitter(Activity activity, long comicId) {
        // A comicId of 0 means no particular comic, and the general share message is used.
        if (comicId != 0)
        {
            if (TwitterHelper.isLoggedIn(activity))
            {
                Intent intent = new Intent(activity, TweetActivity.class);
                ComicInfo comicInfo = ComicInfo.companion.findByMasterId(comicId);
                String comicName = comicInfo.mComicName;
                // Cuts long names to their first 20 chars; for example, a 25-character name keeps
                // characters 0 through 19.
                if ( comicName.length() > 20 ) comicName = comicInfo.mComicName.substring( 0, 20 );
                intent.putExtra("extra_message",
                        activity.getString(R.string.share_message_twitter, comicName));
                activity.startActivity(intent);
            }
            else
            {
                // Sends a user who is not logged in to authorization; no message is passed along,
                // so the user has to start the share again.
                Intent intent = new Intent(activity, TwitterAuthorizationActivity.class);
                activity.startActivity(intent);
            }

        }
        else
        {
            if (TwitterHelper.isLoggedIn(activity))
            {
                Intent intent = new Intent(activity, TweetActivity.class);
                intent.putExtra("extra_message",
                        activity.getString(R.string.comic_share_message_twitter));
                activity.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(activity, TwitterAuthorizationActivity.class);
                activity.startActivity(intent);
            }

        }
    }

    public static void shareToFacebook(final Activity activity, long comicId, final CallbackManager callbackManager) {
        // Callbacks report the result with a toast; a cancelled share shows the same failure toast
        // as an error.
        FacebookCallback callback = new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.logInfoMessage("onSuccess()");
                Toast.makeText(activity, activity.getText(R.string.facebook_shared), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Logger.logErrorMessage("onCancel()");
                Toast.makeText(activity, activity.getText(R.string.facebook_shared_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Logger.logErrorMessage(String.format("onError: %s", e.toString()));
                Toast.makeText(activity, activity.getText(R.string.facebook_shared_failed), Toast.LENGTH_SHORT).show();
            }
        };

        String message;

        if (comicId != 0)
        {
            message = getShareMessage(activity, comicId);
        }
        else
        {
            message = activity.getString(R.string.comic_share_message);
        }

        // When the share dialog cannot show link content, no dialog opens and only the
        // not-installed toast appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(activity.getString(R.string.app_name))
                    .setContentDescription(message)
                    .setContentUrl(Uri.parse(activity.getString(R.string.facebook_tag)))
                    .build();

            ShareDialog dialog = new ShareDialog(activity);
            // The result reaches callback through the caller's CallbackManager, which the activity
            // has to feed from its activity result.
            dialog.registerCallback(callbackManager, callback);
            dialog.show(content);
        } else {
            Toast.makeText(activity, R.string.facebook_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToLine(Activity activity, long comicId) {
        String message;

        if (comicId != 0)
        {
            message = getShareMessage(activity, comicId);
        }
        else
        {
            message = activity.getString(R.string.comic_share_message);
        }

        if (LineHelper.isLineInstalled(activity))
        {
            // The line_tag string is added after a space; a false result from LineHelper shows a
            // toast saying LINE could not be started.
            if (!LineHelper.shareToLine(activity, message + " " + activity.getString(R.string.line_tag)))
            {
                Toast.makeText(activity, "LINEを起動することができませんでした", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(activity, "LINEがインストールされていません", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same 20-character cut as the Twitter path, then puts the name into the
     * share_message resource.
     */
    private static String getShareMessage(Context context, long comicId) {
        ComicInfo comicInfo = ComicInfo.companion.findByMasterId(comicId);
        String comicName = comicInfo.mComicName;

        if ( comicName.length() > 20 ) {
            comicName = comicInfo.mComicName.substring( 0, 20 );
        }

        return context.getString(R.string.share_message, comicName);
    }

    public static void setShareText(String text) {
        shareText =  text;
    }

    public static String getShareText() {
        return shareText;
    }
}
