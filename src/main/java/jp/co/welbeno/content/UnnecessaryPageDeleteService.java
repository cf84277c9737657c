/*
 * Walks the page cache directory on a background thread, asks PageRecord to delete each file it
 * does not own, and removes empty folders. When done it reports RESULT_FIRST_USER to the receiver
 * and stops. Each start spawns its own worker thread.
 */
package jp.co.welbeno.content;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import jp.co.welbeno.model.PageRecord;
import jp.co.raltato.comic.util.Logger;

/**
 * キャッシュフォルダから自分の管轄下にないファイルを削除.
 */
public class UnnecessaryPageDeleteService extends Service implements Runnable {
    /** 逆参照用のコールバック */
    private ResultReceiver receiver;

    public static void start(Activity activity, ResultReceiver resultReceiver) {
        final Intent intent = new Intent(activity,
                UnnecessaryPageDeleteService.class);
        intent.putExtra("receiver", resultReceiver);
        activity.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.logDebugMessage("+ onStartCommand(Intent, " + flags + ", " + startId + ")");

        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.logErrorMessage("  extras is null error");
            stopWithStatus(Activity.RESULT_CANCELED);
            return START_STICKY_COMPATIBILITY;
        }

        if (extras.containsKey("receiver")) {
            receiver = extras.getParcelable("receiver");
        }

        Logger.logDebug("  worker thread started.");

        new Thread(this).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {

        // Any exception ends the walk early, but the service still reports and stops below.
        try {
            final File cacheDirectory = PageRecord.getCacheDir(this);
            deleteRecursively(cacheDirectory);

        } catch (Exception e) {
            Logger.printException(e);
        }

        // 成功、失敗問わず、サービスを終了
        stopWithStatus(Activity.RESULT_FIRST_USER);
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

        if (receiver != null) {
            final Bundle bundle = new Bundle();
            receiver.send(status, bundle);
        }
        // stopSelf() with no start ID ends the service even if another start arrived meanwhile.
        stopSelf();
    }

    /**
     * 不要なファイルをキャッシュフォルダから消します. 空のフォルダは削除します.
     * @param directory キャッシュフォルダ
     */
    private void deleteRecursively(final File directory) {
        final File[] files = directory.listFiles();
        // A folder is removed only when it is empty on entry, so a folder emptied during this pass
        // stays until a later run. When listFiles returns null for an unreadable path, delete is
        // still tried on that path.
        if(files == null || files.length == 0) {
            directory.delete();
            return;
        }

        for (final File f : files) {
            if (f.isDirectory()) {
                deleteRecursively(f);

            } else {
                // ファイルの所在を確認して自分の管轄下にないファイルを削除する.
                PageRecord.deleteOrphanFile(this, f);
            }

            // 一定間隔でスリープさせてシステムのCPUリソースを開放する.
            try {
                // The one-second pause follows every entry, files and folders alike, so a folder
                // of 120 entries takes at least two minutes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.printException(e);
            }
        }
    }
}
