/*
 * Reacts to DownloadManager completion broadcasts and passes each finished archive to
 * UnpackService. It looks up the DownloadManager row for the broadcast id and finds the VolumeInfo
 * whose stored downloadId matches. It then sets that volume's download id to 0 and starts the
 * service with volume_id and file_path extras. The file path comes from the row, or from the path
 * saved by DownloadHelper.createRequest when the row has no local URI. Errors during the lookup
 * are logged and swallowed, and the cursor is closed in every case.
 */
package jp.co.welbeno.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.activeandroid.query.Select;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebugMessage("+ onReceive(Context, Intent)");

        Bundle bundle = intent.getExtras();
        // The download id is read from the extras, so an intent without extras cannot be handled.
        if (bundle == null) {
            Logger.logErrorMessage("  extras is null");
            return;
        }

        String action = intent.getAction();
        Logger.logDebugMessage("  action : " + action);

        // Only completion broadcasts are handled; any other action falls through and nothing
        // happens.
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is the default when the extra is absent, so any negative id is treated as
            // invalid.
            long downloadId = bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId < 0) {
                Logger.logErrorMessage("  invalid download id");
                return;
            }

            Logger.logInfoMessage("  download id:" + downloadId);
            for (String key : bundle.keySet()) {
                Logger.logDebugMessage("  " + key + " : " + bundle.get(key).toString());
            }

            Cursor cursor = null;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            try {
                cursor = downloadManager.query(query);
                // If the download row no longer exists, nothing is started and the volume keeps
                // its downloadId.
                if (cursor.moveToFirst()) {
                    // ダウンロード先ファイルパス取得
                    Preferences preferences = Preferences.getInstance();
                    String downloadFilePath = preferences.getString(R.string.pref_key_download_file_tmp_dir, "");

                    // 落としたのが何巻なのかをとって、DownloadIdリセット
                    VolumeInfo volumeInfo = new Select().from(VolumeInfo.class).where("downloadId=?", downloadId).executeSingle();
                    long volumeId = volumeInfo.mComicId;
                    VolumeInfo.repository.setDownloadId(volumeId, 0);

                    Logger.logVerboseMessage("volumeId : " + volumeId);

                    // 解凍処理
                    Intent unpackIntent = new Intent(context, UnpackService.class);
                    // These extra keys must match the ones UnpackService.onStartCommand reads.
                    unpackIntent.putExtra("volume_id", volumeId);
                    // Up to API 22 the path comes from the DownloadManager row's local filename.
                    // Later versions take it from the same row's local URI, which a failed download
                    // may lack; then the stored path stands.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        unpackIntent.putExtra("file_path", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
                    } else {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        unpackIntent.putExtra("file_path", localUri != null ? Uri.parse(localUri).getPath() : downloadFilePath);
                    }

                    // The service only queues the work, so the receiver returns quickly.
                    context.startService(unpackIntent);
                }
            } catch (Exception e) {
                // Any exception from the query, the volume lookup or the service start is logged,
                // and the broadcast then ends with no unpack started.
                Logger.printException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
