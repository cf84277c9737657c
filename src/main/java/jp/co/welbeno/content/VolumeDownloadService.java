/*
 * Starts a DownloadManager download for one volume and records its download ID and state in the
 * volume repository. onStartCommand checks the volume ID, then skips volumes already downloading
 * or downloaded unless a redownload was requested. For a redownload it first clears the pages and
 * resets the state. It then enqueues a request titled with the comic and volume names. Every path
 * after the null-intent check ends in stopWithStatus, which returns downloadId to the receiver and
 * stops the service.
 */
package jp.co.welbeno.content;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.download.DownloadHelper;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.ApiUrls;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

/**
 * ボリュームのダウンロードを開始するサービス.
 * <p>
 * DownloadManagerにより、ダウンロードを実行します。
 */
public class VolumeDownloadService extends Service {

    /** 逆参照用のコールバック */
    private ResultReceiver receiver;

    /** ボリュームID */
    private long volumeId;

    /** ダウンロードID */
    private long downloadId;

    public static void start(Activity activity, long comicMasterId, long volumeId, ResultReceiver resultReceiver) {
        final Intent intent = new Intent(activity,
                VolumeDownloadService.class);
        intent.putExtra("comic_id", comicMasterId);
        intent.putExtra("volume_id", volumeId);
        intent.putExtra("receiver", resultReceiver);
        activity.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.logDebugMessage("+ onStartCommand(Intent, " + flags + ", " + startId + ")");

        // Dependencies are injected before any check, so this also happens for a null intent.
        BaseComicActivity.getObjectGraph().inject(this);

        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.logErrorMessage("  extras is null error");
            stopWithStatus(Activity.RESULT_CANCELED);
            return START_STICKY_COMPATIBILITY;
        }

        if (extras.containsKey("volume_id")) {
            // Without the key, the field keeps its earlier value, which is 0 on a new instance and
            // passes the negative check below.
            volumeId = extras.getLong("volume_id", -1);
        }

        if (volumeId < 0) {
            Logger.logErrorMessage("  comic master id is null error");
            stopWithStatus(Activity.RESULT_CANCELED);
            return START_STICKY_COMPATIBILITY;
        }

        Logger.logDebugMessage("  volume id : " + volumeId);

        if (extras.containsKey("receiver")) {
            receiver = extras.getParcelable("receiver");
        }

        // すでにダウンロード済み、ダウンロード中であれば無視します.
        // 再ダウンロード要求があった場合は、ダウンロードを許可します.
        if (!VolumeInfo.repository.isStateNone(volumeId)
                && !VolumeInfo.repository.isRedownload(volumeId)) {
            // The existing record's download ID is sent back, so the caller gets an ID even though
            // nothing new is enqueued.
            Logger.logWarningMessage("  already downloading: " + volumeId);
            downloadId = VolumeInfo.repository.findByComicId(volumeId).mDownloadId;
            stopWithStatus(Activity.RESULT_FIRST_USER);
            return START_STICKY_COMPATIBILITY;
        }

        // 再ダウンロード要求が出ている場合は既存のデータを削除.
        if (VolumeInfo.repository.isRedownload(volumeId)) {
            try {
                // Pages are deleted before the state is reset. If either step throws, the request
                // is cancelled and nothing is enqueued.
                VolumeInfo.repository.deletePages(getApplicationContext(), volumeId);
                VolumeInfo.repository.resetDownload(volumeId);
            } catch (Exception e) {
                stopWithStatus(Activity.RESULT_CANCELED);
                return START_STICKY_COMPATIBILITY;
            }
        }

        // ダウンロードを開始します.
        DownloadHelper helper = DownloadHelper.getInstance(getApplicationContext());
        VolumeInfo volume = VolumeInfo.repository.findByComicId(volumeId);

        new ComicApi(this);
        String url = String.format(ApiUrls.getVolumeDownloadUrl(), volumeId);

        // Stores the volume's comic info ID under download_id, not the DownloadManager ID.
        Preferences.getInstance().writeString("download_id",
                String.valueOf(volume.mComicInfoId));
        String comicName = ComicInfo.companion.findByMasterId(volume.mComicInfoId).mComicName;
        String volumeName = volume.mVolumeName;
        DownloadManager.Request request = helper.createRequest(url);
        request.setTitle(comicName);
        request.setDescription(volumeName);

        // enqueue returns the ID the system DownloadManager assigns. It is saved on the volume and
        // sent back through stopWithStatus.
        downloadId = helper.downloadManager.enqueue(request);
        VolumeInfo.repository.setDownloadId(volumeId, downloadId);
        // The state is set as soon as the request is queued, not when the download finishes.
        VolumeInfo.repository.setComicState(volumeId, VolumeInfo.getStateDownloaded());
        // ダウンロード開始
        Logger.logInfoMessage("  start downloading: " + volumeId + ", download id:" + downloadId);

        stopWithStatus(Activity.RESULT_FIRST_USER);

        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 受け取った配信完了を示すステータスを返して終了.
     *
     * @param status 呼び出し元に返却するステータス
     */
    private void stopWithStatus(int status) {
        Logger.logVerbose("+ stopService(" + status + ")");

        // On early failures, downloadId still holds its prior value, which is 0 on a new instance.
        if (receiver != null) {
            final Bundle bundle = new Bundle();
            bundle.putLong("download_id", downloadId);
            receiver.send(status, bundle);
        }
        stopSelf();
    }
}
