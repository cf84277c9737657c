/*
 * Fetches one comic's details from the server, using the master ID in the extras, and mirrors its
 * volumes into the local volume table. onStartCommand validates the extras, issues the fetch with
 * a ResultCallback, and queues a task on a single-thread executor that waits on a one-count latch.
 * onSuccess saves the authors, volumes and comic, rewrites the volume rows in one transaction and
 * then releases the latch, so the waiting task reports RESULT_FIRST_USER. onError, or a failure
 * inside onSuccess, calls shutdownNow instead; its interrupt makes the waiting task report
 * RESULT_CANCELED. Each request stops only its own start ID.
 */
package jp.co.welbeno.content;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.model.Volume;
import jp.co.raltato.comic.util.ApplicationUpdateManager;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.ApiUrls;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.Api.JsonUtil.Author;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

/**
 * コミックの最新情報を取得するサービス.
 * <p>
 * 【使い方】
 * "comic_master" にコミックマスターID、"receiver" に ResultReceiver を指定して startService します.
 * 結果は ResultReceiver に返却されます.
 */
public class ComicInfoUpdateService extends Service {

    /** 逆参照用のコールバック */
    private ResultReceiver receiver;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.logDebugMessage("+ onStartCommand(Intent, " + flags + ", " + startId + ")");

        // Injection runs before the null-intent check, so it happens on every start, including a
        // sticky restart with no intent.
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

        boolean containsKey = extras.containsKey("comic_master");
        // A missing key and a negative value both leave -1 and cancel the request. The
        // cancellation goes through the receiver field, which at that point may still hold an
        // earlier request's receiver.
        long comicMasterId = -1;
        if (containsKey) {
            comicMasterId = extras.getLong("comic_master", -1);
        }
        if (comicMasterId < 0) {
            Logger.logErrorMessage("  comic master id is null error");
            stopWithStatus(Activity.RESULT_CANCELED);
            return START_STICKY_COMPATIBILITY;
        }

        Logger.logDebugMessage("  comic master id : " + comicMasterId);

        if (extras.containsKey("receiver")) {
            receiver = extras.getParcelable("receiver");
        }
        // Captured per request, so the completion task answers this request's receiver even if a
        // later start replaces the field.
        final ResultReceiver requestReceiver = extras.containsKey("receiver") ? receiver : null;
        // Passed to stopSelf(startId), which stops the service only when this is the newest start.
        // An older request that finishes first therefore leaves later ones running.
        final int requestStartId = startId;

        // Each request gets its own executor and latch. The executor's single task blocks on the
        // latch until the callback counts it down or shutdownNow interrupts it.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(1);
        ComicApi api = new ComicApi(this);

        // 通信成功時の処理
        ResultCallback onComplete = new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                final ComicInfo comicInfo = (ComicInfo) result;
                Logger.logInfoMessage("onComplete:" + comicInfo);
                try {
                    Logger.logVerbose(comicInfo.toString());

                    // 著者を保存.
                    for (final Author author : comicInfo.authors) {
                        author.save();
                    }

                    // 子に当たるボリュームの保存を行う.
                    for (final VolumeInfo volume : comicInfo.volumes) {
                        volume.save();
                    }

                    // マスター保存
                    comicInfo.save();

                    // Every row written here gets the AD business model code, whatever the server
                    // returned.
                    final int businessModelType = Volume.BusinessModelType.AD.code;
                    final List<ContentValues> contentValuesList = new ArrayList<ContentValues>(
                            comicInfo.volumes.size());
                    for (VolumeInfo volume : comicInfo.volumes) {
                        // The value depends only on the comic, so every volume in one response
                        // takes the same branch.
                        final boolean isPurchase = !comicInfo.isExpired();
                        final ContentValues values = new ContentValues();

                        if (isPurchase) {
                            String.valueOf(volume.mComicId);
                            // 0x1000 のフラグが立っている場合のみ、フラグを落とした状態を書き込む.
                            if ((volume.mComicState & 0x1000) == 4096) {
                                // Clearing the flag with XOR works because the test above proved
                                // it is set. For example, a state of 0x1003 is written as 0x0003.
                                // Without the flag nothing is put for download_state, so the
                                // update below keeps the stored value and an insert leaves the
                                // column unset.
                                int comicState = volume.mComicState ^ 0x1000;
                                values.put("download_state", comicState);
                            }
                        } else {
                            String.valueOf(volume.mComicId);
                            // An expired comic writes the server state unchanged.
                            values.put("download_state", volume.mComicState);
                        }

                        values.put("comic_name", comicInfo.mComicName);
                        values.put("volume_name", volume.mVolumeName);
                        values.put("volume_number", (int) volume.mVolume);
                        values.put("comic_id", comicInfo.mComicMasterId);
                        values.put("volume_password", comicInfo.mPassword);
                        if (volume.mReleaseDate == null) {
                            values.putNull("release_date");
                        } else {
                            values.put("release_date",
                                    volume.mReleaseDate.getTime());
                        }
                        values.put("server_volume_id", volume.mComicId);
                        // Rows carry is_deleted false, so the upsert below revives the volumes
                        // that the first update marked deleted.
                        ContentValuesHelper.putBoolean(values, "is_deleted", Boolean.FALSE);
                        values.put("business_model_type", businessModelType);
                        // The server volume ID doubles as the UUID that matches existing rows in
                        // the upsert.
                        values.put("volume_uuid", String.valueOf(volume.mComicId));
                        contentValuesList.add(values);
                    }

                    // The transaction makes mark-then-upsert one unit. If any step throws,
                    // endTransaction runs without setTransactionSuccessful and rolls everything
                    // back, so the volumes are never left all marked deleted.
                    ComicDatabase.getInstance(ComicInfoUpdateService.this).execute(new ComicDatabase.DatabaseOperation() {
                        @Override
                        public Object run(SQLiteDatabase db) {
                            db.beginTransaction();
                            try {
                                // このコミックIDのボリュームを一旦すべて削除済みにする
                                final String whereClause = "comic_id = ?";
                                final String[] selectionArgs = new String[]{
                                        Long.toString(comicInfo.mComicMasterId)
                                };
                                final ContentValues values = new ContentValues();
                                ContentValuesHelper.putBoolean(values, "is_deleted", Boolean.TRUE);
                                // Volumes of this comic that the server no longer lists stay
                                // marked deleted after the loop.
                                db.update("volume", values, whereClause, selectionArgs);

                                // volume_uuid で更新し、該当がなければ挿入する
                                for (ContentValues volumeValues : contentValuesList) {
                                    // update returns the number of rows changed. A result of 0
                                    // means no row has this UUID yet, so the volume is inserted.
                                    if (db.update("volume", volumeValues,
                                            "volume_uuid = ?",
                                            new String[]{volumeValues.getAsString("volume_uuid")}) <= 0) {
                                        db.insert("volume", null, volumeValues);
                                    }
                                }

                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }

                            return null;
                        }
                    });

                    // Counting down releases the waiting task, which then reports
                    // RESULT_FIRST_USER. It is the last step of the try, so any earlier failure
                    // skips it.
                    latch.countDown();

                } catch (Throwable e) {
                    Logger.printException(e);
                    // Interrupts the waiting task so that the request ends with RESULT_CANCELED
                    // rather than blocking on the latch.
                    executor.shutdownNow();
                }
            }

            // 通信失敗時の処理
            @Override
            public void onError(Throwable error) {
                Logger.logInfoMessage("onError:" + error);
                try {
                    // Only a Volley error with HTTP status 499 is treated as maintenance: the flag
                    // is saved and an update check runs. Other errors just end the request.
                    if (error instanceof VolleyError &&
                            ((VolleyError) error).networkResponse.statusCode == 499) {
                        Preferences.getInstance().putBoolean2(
                                R.string.pref_key_maintenance_error, true);

                        ApplicationUpdateManager manager = new ApplicationUpdateManager((Activity) getApplicationContext(), new ApplicationUpdateManager.UpdateListener() {
                            @Override
                            public void onUpdateDismissed() {
                                ((Activity) getApplicationContext()).finish();
                            }
                        });
                        manager.checkForUpdate();
                    }

                } catch (Exception e) {
                    Logger.printException(e);

                } finally {
                    // Runs for every error, interrupting the waiting task so that it reports
                    // RESULT_CANCELED.
                    executor.shutdownNow();
                }
            }
        };

        // 実際の通信を実行する
        ComicInfo.ComicInfoJson loader = new ComicInfo.ComicInfoJson();
        // The comic master ID fills the format placeholder in the comic URL.
        String url = String.format(ApiUrls.getComicUrl(), comicMasterId);
        loader.fetch(api.getContext(), false, url, onComplete, ComicInfo.ComicInfoJson.class);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    stopWithStatus(Activity.RESULT_FIRST_USER, requestReceiver, requestStartId);
                } catch (InterruptedException e) {
                    Logger.logError(e.toString());
                    stopWithStatus(Activity.RESULT_CANCELED, requestReceiver, requestStartId);
                }
            }
        });
        // shutdown refuses new tasks but lets the queued wait task run to the end, so the worker
        // thread finishes once the request is answered.
        executor.shutdown();

        return super.onStartCommand(intent, flags, startId);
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
    final void stopWithStatus(int status) {
        Logger.logVerbose("+ stopService(" + status + ")");

        // Used for early validation failures. Unlike the three-argument form, it answers the
        // shared receiver field and calls stopSelf() with no start ID, stopping the service
        // regardless of other pending starts.
        if (receiver != null) {
            final Bundle bundle = new Bundle();
            receiver.send(status, bundle);
        }
        stopSelf();
    }

    private void stopWithStatus(int status, ResultReceiver target, int startId) {
        Logger.logVerbose("+ stopService(" + status + ")");

        if (target != null) {
            target.send(status, new Bundle());
        }
        stopSelf(startId);
    }
}
