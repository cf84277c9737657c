/*
 * A process-wide wrapper around the system DownloadManager that queues volume downloads, cancels
 * them and reads their status. getInstance creates the helper once and keeps the first context it
 * is given. createRequest builds each request and also saves its destination path in preferences
 * under pref_key_download_file_tmp_dir, where DownloadReceiver reads it as a fallback.
 * queryIntColumn and removeDownload work on the id that DownloadManager returns when a request is
 * enqueued.
 */
package jp.co.welbeno.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Map;

import jp.co.welbeno.R;
import jp.co.welbeno.content.ApiStringRequest;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;

public final class DownloadHelper {
    private final Context context;
    public final DownloadManager downloadManager;
    /**
     * Created lazily by the first getInstance call; any context passed to later calls is ignored.
     */
    private static DownloadHelper instance;

    private DownloadHelper(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    public final boolean removeDownload(long downloadId) {
        // Negative ids return false without calling the manager. remove reports how many rows it
        // removed, so the result is true only when exactly one download went away.
        return downloadId >= 0 && downloadManager.remove(downloadId) == 1;
    }

    public final int queryIntColumn(long downloadId, String column) {
        Cursor cursor = null;

        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            cursor = downloadManager.query(query);
            // A missing row or a null cursor gives -1, so callers cannot tell this apart from a
            // stored value of -1.
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }

            return cursor.getInt(cursor.getColumnIndex(column));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final DownloadManager.Request createRequest(String volumeUrl) {
        Uri url = Uri.parse(volumeUrl);
        DownloadManager.Request request = new DownloadManager.Request(url);

        Map<String, String> httpHeaders = ApiStringRequest.createCommonHeaders(context);
        for (String key : httpHeaders.keySet()) {
            Logger.logDebug(key + " : " + httpHeaders.get(key));
            request.addRequestHeader(key, httpHeaders.get(key));
        }
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType("application/zip");

        // The notification is made visible only on API 11 and above.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setVisibleInDownloadsUi(true);

        // 保存先パスを記録し、ダウンロード完了時の解凍対象として使う
        long timestamp = System.currentTimeMillis();
        request.setDestinationInExternalFilesDir(context, "downloads", "tmp" + timestamp);
        // This reuses the timestamp from the line above, so the recorded path names the same file
        // that DownloadManager writes. Each new request overwrites the preference, so only the
        // most recent request's path is kept.
        String fileDir = context.getExternalFilesDir(null).toString() + "/downloads/tmp" + timestamp;

        Preferences preferences = Preferences.getInstance();
        preferences.putString2(R.string.pref_key_download_file_tmp_dir, fileDir);

        return request;
    }
}
