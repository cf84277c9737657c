/*
 * Dispatches command URIs addressed to the app's authority. The constructor registers each path
 * with an integer code, and handleCommand switches on the code returned by the matcher. Matched
 * cases start activities, show a toast, or just return true. Unmatched URIs, and code 12, which
 * has no case, go on to the Play-link check and then the dokuha_action_view check. The return
 * value tells the caller whether the URI was consumed.
 */
package jp.co.raltato.comic.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Set;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.HouseAdActivity;
import jp.co.welbeno.activities.NotifitySettingsActivity;
import jp.co.welbeno.activities.VolumeListActivity;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.fragments.VolumeListFragment;

/**
 * 受け取った Uri コマンドに合わせて処理を実行
 */
public final class UriCommandHandler {
    /**
     * Request code passed to startActivityForResult for the volume list, so the activity's
     * onActivityResult can recognise that result.
     */
    public int volumeListRequestCode = 9845;

    /**
     * Contract for an object that consumes a command URI and reports whether it handled it.
     */
    public interface CommandListener {
        public boolean onCommand(final Uri uri);
    }

    private final Activity activity;
    private UriMatcher uriMatcher;

    public UriCommandHandler(final Activity activity) {
        this.activity = activity;

        final String authority = activity.getString(R.string.app_authority);
        // match returns NO_MATCH (-1) for any URI not registered below. It compares the authority
        // and path only, ignoring the scheme and query.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "comic/#", 0);
        uriMatcher.addURI(authority, "anticipate", 1);
        uriMatcher.addURI(authority, "move_tab/*", 2);
        uriMatcher.addURI(authority, "myad", 3);
        uriMatcher.addURI(authority, "login/show", 4);
        uriMatcher.addURI(authority, "reward", 5);
        uriMatcher.addURI(authority, "open/purchase", 6);
        uriMatcher.addURI(authority, "open/reward", 7);
        uriMatcher.addURI(authority, "open/PurchaseInfo", 8);
        uriMatcher.addURI(authority, "open/UsePoint", 9);
        uriMatcher.addURI(authority, "open/AmazonGift", 10);
        uriMatcher.addURI(authority, "toast", 11);
        uriMatcher.addURI(authority, "subscription/1", 12);
        uriMatcher.addURI(authority, "notifity/setting", 13);
    }

    public boolean handleCommand(final Uri command) {
        Logger.logDebug("onCommand:" + command);

        final int uriMatchId = uriMatcher.match(command);
        switch (uriMatchId) {

            // comic/#
            case 0:
            {
                // 全巻リストを表示する
                startVolumeList(Long.parseLong(command.getPathSegments().get(1)));
                // Path segment 1 is the number after comic/, so comic/123 opens the list for ID
                // 123. A non-positive ID is ignored by startVolumeList but still counts as
                // handled.
                return true;
            }

            // anticipate
            case 1:
            {
                // The anticipate command is rewritten as a move-tab URL for the anticipate tab and
                // opened as a view intent.
                final String anticipateUrl =
                        ShareUtils.getMoveTabUrl(activity, activity.getString(R.string.tab_id_anticipate));
                final Intent anticipateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(anticipateUrl));
                // CLEAR_TOP brings an existing instance of the target activity forward and removes
                // the activities above it.
                anticipateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(anticipateIntent);
                return true;
            }

            // move_tab/*
            case 2:
            {
                // The same URI is re-dispatched as ACTION_VIEW to whichever activity handles it.
                final Intent intent = new Intent(Intent.ACTION_VIEW, command);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                return true;
            }

            // myad
            case 3: {
                openHouseAd(command);
                return true;
            }

            // login/show
            case 4: {
                // Cases 4 to 10 return true with no action, so they never reach the fallback
                // checks below.
                return true;
            }

            // reward
            case 5:
                return true;

            // open/purchase
            case 6: {
                return true;
            }
            // open/reward
            case 7: {
                return true;
            }
            // open/PurchaseInfo
            case 8:
                return true;

            // open/UsePoint
            case 9:
                return true;

            // open/AmazonGift
            case 10:
                return true;

            // toast
            case 11:
            {
                // The text comes from the message query parameter.
                final String message = command.getQueryParameter("message");
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                return true;
            }

            // notifity/setting
            case 13: {
                final Intent intent = new Intent(activity, NotifitySettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                return true;
            }

            default:
                // Unmatched URIs and code 12 continue to the link checks below.
                break;

        }

        final String link = command.toString();
        // The market check comes first, so a Play link that also carries dokuha_action_view is
        // opened as is.
        if (isMarketLink(link)) {
            // マーケットにリンクを張るURLだけに処理してリンクを張る
            openInBrowser(link);
            return true;
        } else if (hasTrueQueryParam(link, "dokuha_action_view")) {
            // 特殊なリンクはパラメータ削除してから処理
            openDokuhaUri(removeQueryParam(command, "dokuha_action_view"));
            // The dokuha_action_view parameter is stripped before the URI is opened.
            return true;

        }

        // false tells the caller that no handling applied.
        return false;
    }

    private void openHouseAd(final Uri command) {
        final String url = command.getQueryParameter("url");
        // Without a url parameter nothing starts, yet handleCommand still returns true.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, HouseAdActivity.class);
            intent.putExtra(HouseAdActivity.EXTRA_URL, url);
            final String title = command.getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(HouseAdActivity.EXTRA_TITLE, title);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    private void startVolumeList(final long comicId) {
        Logger.logDebug("- startVolumeListFragment(long)");
        Logger.logDebug("  Comic ID : " + comicId);

        // Only positive IDs open the list; 0 or negative IDs do nothing.
        if (0 < comicId) {
            // comic ID が正の場合のみ全巻リストを表示する
            VolumeListFragment.sVisible = true;

            final Intent listIntent = new Intent(activity, VolumeListActivity.class);
            listIntent.putExtra("comic_id", comicId);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(listIntent, volumeListRequestCode);
        }
    }

    /**
     * Accepts the market scheme, or http/https whose authority is exactly play.google.com. Because
     * the authority includes any port, play.google.com:443 does not match.
     */
    private static boolean isMarketLink(final String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        final Uri parsedUri = Uri.parse(url);
        final String scheme = parsedUri.getScheme();

        if (scheme.equals("market")) {
            Logger.logDebug("  is market scheme");
            return true;
        }

        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }

        final String host = parsedUri.getAuthority();
        if (host.equals("play.google.com")) {
            return true;
        }

        return false;
    }

    private void openInBrowser(final String url) {
        if (url == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Logger.printException(exception);
        }
    }

    /**
     * boolean値のクエリパラメータをチェックする
     *
     * @param url クエリパラメータを含むURL
     * @param key クエリパラメータのキー
     * @return クエリパラメータがtrueならtrueを返す
     */
    private static boolean hasTrueQueryParam(final String url, String key) {
        if (url == null || url.length() == 0) {
            return false;
        }

        final Uri parsedUri = Uri.parse(url);

        // Only the exact lowercase value "true" counts; "TRUE" or "1" do not.
        return "true".equals(parsedUri.getQueryParameter(key));
    }

    private void openDokuhaUri(final Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            // With dokuha_browser_warning=true, that parameter is removed and the user picks an
            // app from a chooser titled with the browser_warning string.
            if (hasTrueQueryParam(uri.toString(), "dokuha_browser_warning")) {
                final Uri newUri = removeQueryParam(uri, "dokuha_browser_warning");
                // クエリパラメータを削除してブラウザに投げる
                final Intent rawIntent = new Intent(Intent.ACTION_VIEW, newUri);
                rawIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The chooser wraps the flagged intent; the chooser intent itself carries no
                // flags.
                final Intent intent = Intent.createChooser(rawIntent, activity.getString(R.string.browser_warning));
                activity.startActivity(intent);
            } else {
                // そのままブラウザに投げる
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException exception) {
            Logger.logError(exception.toString());
        }
    }

    /**
     * Rebuilds the query without paramKey, keeping every value of the other keys. For example,
     * removing b from ?a=1&b=2&a=3 gives ?a=1&a=3. Values are decoded and then re-encoded by
     * appendQueryParameter.
     */
    private static Uri removeQueryParam(final Uri srcUri, final String paramKey) {
        final Uri.Builder builder = srcUri.buildUpon();
        builder.clearQuery();
        final Set<String> keys = srcUri.getQueryParameterNames();
        for (String key : keys) {
            if (!paramKey.equals(key)) {
                for (String value : srcUri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build();
    }
}
