/*
 * Measures the total byte size of the app's external files directory on a background thread and
 * streams the running total to a ResultReceiver supplied by the caller. onStartCommand stores the
 * receiver and starts a worker only when none is running, synchronizing on the service to decide.
 * run walks the tree through measureDirectory and measureFile, which add each file's length to
 * totalSize and report it after every file. stopWithStatus sends the final total, stops the
 * service and clears workerThread so that a later start can launch a new pass.
 */
package jp.co.welbeno.content;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import jp.co.raltato.comic.util.Logger;

/**
 * ストレージの使用領域を計算します.
 */
public class CalculateUseStrageService extends Service implements Runnable {
    /** 逆参照用のコールバック */
    private volatile ResultReceiver receiver;

    /** ワーカースレッド */
    private Thread workerThread;

    /** 計測しているトータルストレージサイズ */
    private long totalSize;

    public static void start(Activity activity, ResultReceiver resultReceiver) {
        final Intent intent = new Intent(activity,
                CalculateUseStrageService.class);
        intent.putExtra("receiver", resultReceiver);
        activity.startService(intent);
    }

    public CalculateUseStrageService() {
        totalSize = 0;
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

        // Locking the service makes this check exclusive with the reset of workerThread in
        // stopWithStatus, so two overlapping starts cannot both launch a worker.
        synchronized (this) {
        if (extras.containsKey("receiver")) {
            // The field is volatile because the worker reads it in sendProgress. A start that
            // arrives during a running pass sends the rest of that pass's progress to this new
            // receiver.
            receiver = extras.getParcelable("receiver");
        }

        // すでに処理が開始されている場合は何もしない
        Logger.logDebug("  worker thread started.");

        // workerThread is non-null only while a pass runs, so a start arriving then launches
        // nothing.
        if (workerThread == null) {
            Logger.logDebug("  worker thread started.");
            workerThread = new Thread(this);
            workerThread.start();
        }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {

        try {
            File rootDirectory = getExternalFilesDir(null);
            // measureFile already adds to totalSize during the walk, and this assignment replaces
            // it with the returned sum.
            totalSize = measureDirectory(rootDirectory);


        } catch (Exception e) {
            Logger.printException(e);
        } finally {
            // 成功、失敗問わず、サービスを終了
            stopWithStatus(Activity.RESULT_FIRST_USER);
        }
    }

    /**
     * 進捗を送信して終了.
     *
     * @param status ログに出力するステータス
     */
    private void stopWithStatus(int status) {
        // The status is only logged. sendProgress always reports RESULT_OK with the current total,
        // whether the walk succeeded or failed.
        Logger.logVerbose("+ stopService(" + status + ")");

        synchronized (this) {
            sendProgress();
            stopSelf();
            // Thread ID を消去.
            // これが非busy状態となり、再開可能となる.
            workerThread = null;
        }
    }

    /**
     * プログレスをメインスレッドに送信します.
     */
    private void sendProgress() {
        if (receiver != null) {
            final Bundle bundle = new Bundle();
            bundle.putLong("storage_size", totalSize);
            receiver.send(Activity.RESULT_OK, bundle);
        }
    }
    /**
     * ファイルサイズを計測します.
     * @param file  ファイル
     * @return ファイルサイズ
     */
    private long measureFile(final File file) {
        // Missing paths and other non-files count as 0 bytes and send no progress.
        if (!file.isFile()) {
            return 0;
        }

        long fileSizeByByte = file.length();
        totalSize += fileSizeByByte;
        sendProgress();

        // The 2 ms pause after each file throttles how often progress is sent. With 500 files, the
        // walk spends at least one second in pauses alone.
        try {
            // スリープ値で通知する頻度が違うので調整する.
            Thread.sleep(2L);
        } catch (InterruptedException e) {
            Logger.printException(e);
        }

        return fileSizeByByte;
    }
    /**
     * 指定ディレクトリのファイルサイズの合計を計算します.
     * @param directory ディレクトリ
     * @return 合計サイズ
     */
    private long measureDirectory(final File directory) {
        if (directory == null) {
            return 0;
        }

        if (!directory.isDirectory()) {
            return measureFile(directory);
        }

        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read, and that subtree then counts
        // as 0.
        if (files == null) {
            return 0;
        }

        long size = 0;
        for (final File file : files) {
            if(file.isDirectory()) {
                size += measureDirectory(file);
            } else {
                size += measureFile(file);
            }
        }
        // The MB figure uses integer division, so 5,000,000 bytes is logged as 4MB.
        Logger.logInfo(directory.getAbsolutePath() + "'s total size is ..." +  size / 1024 / 1024 + "MB");
        return size;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
