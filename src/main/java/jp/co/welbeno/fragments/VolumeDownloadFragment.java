/*
 * Runs the screen that downloads and unpacks one volume, then opens the page viewer once a
 * watched-ad reward is recorded in preferences. onCreateView reads the volume from the arguments
 * and runs checkDownloadState (or onViewCreated does), which may start a download through
 * VolumeDownloadService. From onResume to onPause, statusPoller polls DownloadManager every 300 ms
 * and unzipReceiver takes unpack broadcasts, both feeding shared byte and file counters.
 * updateDownloadView turns those counters into one progress rate and a status code, and that code
 * decides whether to open the viewer and finish.
 */
package jp.co.welbeno.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Random;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.PageViewerActivity;
import jp.co.welbeno.config.AppModeProvider;
import jp.co.welbeno.content.VolumeDownloadService;
import jp.co.welbeno.download.DownloadHelper;
import jp.co.welbeno.model.Volume;
import jp.co.welbeno.model.dto.PageInfo;
import jp.co.raltato.comic.util.AppInfoUtil;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class VolumeDownloadFragment extends Fragment implements View.OnClickListener {
    /**
     * Built with no Looper argument, so it runs statusPoller on the thread that created the
     * fragment.
     */
    private Handler handler = new Handler();
    private long downloadId;
    /**
     * totalBytes and downloadedBytes come from DownloadManager columns in statusPoller and drive
     * the download half of calculateProgressRate2.
     */
    private int totalBytes = 0;
    private int downloadedBytes = 0;
    /**
     * Read only in calculateProgressRate2, where counter / 7000 caps the rate while downTimer is
     * non-null.
     */
    private int counter = 0;

    /**
     * Holds the state last passed to updateDownloadView; statusPoller stops querying bytes once it
     * is 2.
     */
    private int comicState;
    /**
     * Local volume key from the "volume_id" argument, used for every repository lookup;
     * onActivityResult may replace it.
     */
    public long volumeId;
    private long comicInfoId;
    private long serverVolumeId;

    /**
     * Unpack counters from the broadcast extras; a positive totalFileCount moves the progress rate
     * into its unpack half.
     */
    private int unpackFileCount = 0;
    private int totalFileCount = 0;
    private DownloadHelper downloadManager;
    private AppModeProvider application;
    private View progressBar;
    /**
     * True until the first checkDownloadState finishes, so a recreated view of the retained
     * fragment passes false and skips the unpacked branch.
     */
    private boolean needsLoad = true;
    private CountDownTimer downTimer = null;

    private TextView titleView;
    private TextView subtitleView;
    /**
     * タイトル
     */
    private String comicName;

    /**
     * サブタイトル
     */
    private String volumeName;

    /**
     * Reschedules itself only while the download is pending or running, so a finished or failed
     * download ends the loop after one last view update.
     */
    private Runnable statusPoller = new Runnable() {
        @Override
        public final void run() {
            Logger.logDebug("+ run() mDownloadId:" + downloadId + " mTotalBytes:" + totalBytes + " mMode:" + comicState);

            // No usable id until onResume loads the stored one or the service reports one through
            // the ResultReceiver.
            if (downloadId < 1) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (VolumeInfo.repository.isStateNone(volumeId)) {
                Logger.logDebugMessage("  already cancelled");
                // キャンセル済み
                return;
            }

            // The total size can still be unknown early in a download, so it is queried again on
            // each tick until it is positive.
            if (totalBytes <= 0) {
                totalBytes = downloadManager.queryIntColumn(downloadId, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            }

            // In the unpacking state the byte counts no longer drive progress, so the poller
            // returns without rescheduling.
            if (comicState == 2) {
                return;
            }
            downloadedBytes = downloadManager.queryIntColumn(downloadId, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            int status = downloadManager.queryIntColumn(downloadId, DownloadManager.COLUMN_STATUS);
            Logger.logDebug("+ run() status:" + status);
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                // Posts the same Runnable again, giving one query of the size, bytes and status
                // every 300 ms.
                handler.postDelayed(statusPoller, 300L);
            }

            // ダウンロード中
            updateDownloadView(1);
        }
    };

    /**
     * Broadcasts for other volumes use the same action, so both the action and the volume_id extra
     * must match before anything changes.
     */
    private BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.logDebug("+ onReceive(Context, Intent)");
            Bundle extras = intent.getExtras();
            long volumeId = extras.getLong("volume_id");

            String action = intent.getAction();
            Logger.logDebug("  action : " + action + " mComicInfoId:" + VolumeDownloadFragment.this.volumeId + " volumeId:" + volumeId);
            if (!action.equals("ess.comic.comicviewer.action.UNZIP_STATE") || volumeId != VolumeDownloadFragment.this.volumeId) {
                return;
            }

            int state = extras.getInt("state");
            // The view is drawn before the counters below are stored, so this call still uses the
            // previous file counts; new numbers appear on the next update.
            updateDownloadView(state);

            if (state == 2) {
                // Both extras default to 0, and a total of 0 leaves the progress rate in its
                // download half.
                totalFileCount = intent.getIntExtra("max_progress", 0);
                unpackFileCount = intent.getIntExtra("progress", 0);

            } else if (state == 4) {

            } else if (state == 8) {
                Logger.logErrorMessage("  unpacking error");
                // アンパックに失敗
                Toast.makeText(getActivity(), R.string.error_unpack, Toast.LENGTH_SHORT).show();

            } else if (state == 16) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance and its fields, such as downloadId and the counters, outlive
        // configuration changes, while onCreateView still runs for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (AppModeProvider) activity.getApplication();

        // The result stays canceled unless the page viewer is actually opened.
        activity.setResult(Activity.RESULT_CANCELED);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

        // Inflated with a null parent, which the lint suppression above allows; any layout params
        // of the root element are dropped.
        final View view = inflater.inflate(R.layout.fragment_volume_anticipate_download, null);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        Bundle bundle = getArguments();
        // The arguments must exist and hold "volume_id", or this line throws.
        volumeId = bundle.getLong("volume_id");
        Logger.logDebug("  Volume Id : " + volumeId);

        comicState = VolumeInfo.repository.findByComicId(volumeId).mComicState;

        downloadManager = DownloadHelper.getInstance(getActivity());

        setHasOptionsMenu(true);

        this.titleView = (TextView) view.findViewById(R.id.text_title);
        this.subtitleView = (TextView) view.findViewById(R.id.text_subtitle);

        // 巻情報の読み込み
        long loadVolumeId = volumeId;
        Logger.logDebug("+ loadVolumeInfo(" + loadVolumeId + ")");
        VolumeInfo info = VolumeInfo.repository.findByComicId(loadVolumeId);
        comicName = ComicInfo.companion.findByMasterId(info.mComicInfoId).mComicName;
        volumeName = info.mVolumeName;
        if (comicName != null && volumeName != null) {
            titleView.setText(comicName);
            subtitleView.setText(volumeName);
        }

        comicInfoId = info.mComicInfoId;
        // Here the server id is the same value as the local id; both go to VolumeDownloadService.
        serverVolumeId = volumeId;

        Preferences preferences = Preferences.getInstance();
        int adRate = Preferences.getInstance().getInt(R.string.pref_movie_ad_rate, 0);
        Random random = new Random();
        int randomValue = random.nextInt(100);
        Logger.logInfo("adRate:" + adRate + ", random:" + randomValue);

        // Assigned before the reward check below, because checkDownloadState may hide it in the
        // unpacked branch.
        this.progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        boolean rewardClose = preferences.getBoolean(R.string.pref_key_anticipate_reward_close, false);
        boolean rewardSucces = preferences.getBoolean(R.string.pref_key_anticipate_reward_succes, false);
        Logger.logInfo("anticipate_reward_close:" + rewardClose + " anticipate_reward_succes:" + rewardSucces);
        
        // With the reward-close flag set, the check runs here, where getView() is still null, so
        // view updates made during it return early; otherwise onViewCreated runs it.
        if (rewardClose) {
            if (rewardSucces) {
                // 広告の視聴完了
                checkDownloadState(true);
            } else {
                // 広告の視聴中断
                getActivity().finish();
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Mirrors the check in onCreateView, so checkDownloadState runs from only one of the two
        // per view.
        if (!Preferences.getInstance().getBoolean(R.string.pref_key_anticipate_reward_close, false)) {
            checkDownloadState(needsLoad);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("+ onActivityResult(int, int, Intent)");

        // The page viewer may return with no intent, and then the volume id is left as it is.
        if (data == null) {
            Logger.logError("  data is null !");
            return;
        }

        long volumeId = data.getLongExtra("volume_id", -1);
        Logger.logDebug("  Volume Id : " + volumeId);

        // Only a successful result with a real id switches the fragment to another volume, which
        // the next onResume then loads.
        if (resultCode == Activity.RESULT_OK && volumeId != -1) {
            this.volumeId = volumeId;
        }
    }

    @Override
    public void onClick(View view) {
        Logger.logDebug("+ onClick(View)");
        Logger.logDebug("  mMode:" + comicState + ":" + Integer.toHexString(comicState));

        if (R.id.btn_close == view.getId()) {
            getActivity().finish();

        }
    }

    /**
     * Acts on the stored state: flag 4 (unpacked) opens the viewer or cancels based on the reward
     * preferences, state 0 or the redownload state starts a new download, and any other state is
     * left to the poller and receiver.
     */
    private void checkDownloadState(boolean refresh) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Logger.logInfo(comicName + "-" + volumeName);
        try {
            VolumeInfo volume = VolumeInfo.repository.findByComicId(this.volumeId);
            int mode = volume.mComicState;
            Logger.logInfo("  mode:" + mode);

            if (Volume.isFlagSet(4, mode)) {
                if (!refresh) {
                    return;
                }
                // 展開済み
                // 次に移動
                Preferences preferences = Preferences.getInstance();
                // Without the reward-close flag nothing opens or finishes here; only the progress
                // bar is hidden.
                if (preferences.getBoolean(R.string.pref_key_anticipate_reward_close, false)) {
                    if (preferences.getBoolean(R.string.pref_key_anticipate_reward_succes, false)) {
                        // 広告の視聴完了
                        startPageViewer(this.volumeId);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        // 広告の視聴中断
                        cancelDownload();
                        // Called while the activity is not yet finishing, so cancelDownload still
                        // deletes the pages and resets the record.
                        activity.finish();
                    }
                }

                progressBar.setVisibility(View.GONE);

            } else if (mode == 0 || mode == VolumeInfo.getStateRedownload()) {
                if (!AppInfoUtil.isDownloadManagerEnabled(getActivity())) {
                    // ダウンロードマネージャーが使用可能か判定
                    Toast.makeText(getActivity(), R.string.error_enable_download_manager, Toast.LENGTH_LONG).show();

                    // ダウンロードマネージャー有効化画面表示
                    AppInfoUtil.openDownloadManagerSettings(this);
                } else {
                    // ダウンロードマネージャー使用可能

                    String fragmentName = GenreLabels.INSTANCE.fragmentName(VolumeDownloadFragment.this);
                    TrackingManager.INSTANCE.trackAction(fragmentName, TrackingManager.ActionType.SCREEN, "");

                    startDownload2();
                }
            }
        } finally {
            // Runs even if a lookup throws, so needsLoad is cleared after the first attempt in
            // every case.
            needsLoad = false;
        }
    }

    /**
     * Stops the timer, removes the DownloadManager entry, then clears the stored pages and
     * download data only while the activity is alive.
     */
    public final void cancelDownload() {
        Logger.logDebug("cancelDownload");
        if (downTimer != null) {
            downTimer.cancel();
        }

        // ダウンロードをキャンセル
        for (int i = 0; ; i++) {
            // The loop breaks on success or after the attempt with i == 3, so removal is tried at
            // most four times.
            if (this.downloadManager.removeDownload(downloadId)) {
                Logger.logDebugMessage("  cancel download success");
                break;
            }

            Logger.logDebugMessage("  cancel download failed");
            if (i >= 3) {
                break;
            }
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // ダウンロードページを削除

            PageInfo.deletePagesByComicId(getActivity(), this.volumeId);

            // ダウンロード情報をリセット

            VolumeInfo.repository volumeRepository = VolumeInfo.repository;
            volumeRepository.resetDownload(volumeId);
        }

        Toast.makeText(activity, getString(R.string.canceled_downloading), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        Logger.logDebug("+ onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.logDebug("+ onResume()");
        super.onResume();

        // The download id is reloaded from the stored record on each resume, so a download started
        // earlier is picked up again.
        VolumeInfo volume = VolumeInfo.repository.findByComicId(this.volumeId);
        this.downloadId = volume.mDownloadId;

        int status = DownloadHelper.getInstance(getActivity()).queryIntColumn(downloadId, DownloadManager.COLUMN_STATUS);
        Logger.logDebug("  Download Status : " + status);

        // -1 means the query found no row, so the stored id is cleared; the downloadId field
        // itself keeps the old value.
        if (status == -1) {
            // ダウンロードマネージャーからデータが削除されていた場合

            VolumeInfo.repository volumeRepository = VolumeInfo.repository;
            volumeRepository.setDownloadId(this.volumeId, -1L);
            Logger.logDebug("  remove download id");
        }

        // Redraws from the last known state before the first poll result arrives.
        updateDownloadView(comicState);

        handler.post(statusPoller);

        IntentFilter filter = new IntentFilter("ess.comic.comicviewer.action.UNZIP_STATE");
        // Only UnpackService in this app sends it, so the receiver is not exported (a dynamic
        // receiver must say so from API 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver must be registered with an export flag on the newer platform levels,
            // and it is marked not exported.
            getActivity().registerReceiver(this.unzipReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(this.unzipReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        Logger.logDebug("+ onPause()");
        super.onPause();

        // Pairs with the post and registration in onResume; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        handler.removeCallbacks(statusPoller);
        getActivity().unregisterReceiver(this.unzipReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("+ onDestroy()");
        super.onDestroy();
    }

    /**
     * The ResultReceiver's Handler is created on the calling thread, and only result code 1 is
     * handled: it stores the reported download id and starts polling.
     */
    private void startDownload2() {
        Logger.logDebug("- startDownload() mComicInfoId;" + volumeId + " mComicInfoId:" + comicInfoId + " mServerVolumeId:" + serverVolumeId);
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Logger.logDebug("# onReceiveResult(int, Bundle) resultCode:" + resultCode);

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (resultCode == 1) {
                    downloadId = resultData.getLong("download_id");
                    Logger.logDebug("  downloadId : " + downloadId);
                    handler.post(statusPoller);

                }
            }
        };
        VolumeDownloadService.start(getActivity(), serverVolumeId, volumeId, resultReceiver);

        // Like the poller, it passes 1 as the state, and the shown status is still worked out from
        // the counters.
        updateDownloadView(1);
    }

    private void startPageViewer(long comicId) {
        Logger.logDebug("- startPageViewerActivity(long)");

        String fragmentName = GenreLabels.INSTANCE.fragmentName(VolumeDownloadFragment.this);
        TrackingManager.INSTANCE.trackAction(fragmentName, TrackingManager.ActionType.TOUCH, "\u6f2b\u753b\u3092\u8aad\u3080");

        final Intent intent = new Intent(getActivity(), PageViewerActivity.class);
        intent.putExtra("comic_id", comicId);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing PageViewerActivity above in the task is reused
        // and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0; the viewer's reply comes back through onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * The status shown comes from calculateProgressRate2 and rateToStatus, not from the state
     * argument, which is only saved into comicState.
     */
    private void updateDownloadView(int state) {
        View view = getView();
        if (view == null) {
            return;
        }

        Button button = (Button) view.findViewById(R.id.btn_close);
        TextView textDescription = (TextView) view.findViewById(R.id.text_description);

        int status = rateToStatus(calculateProgressRate2());
        Logger.logDebug("  status : " + status);

        // Status 4 means fully unpacked; with the reward-close flag set it opens the viewer if the
        // ad was completed, then finishes in either case.
        if (status == 4) {
            Preferences preferences = Preferences.getInstance();
            if (preferences.getBoolean(R.string.pref_key_anticipate_reward_close, false)) {
                if (preferences.getBoolean(R.string.pref_key_anticipate_reward_succes, false)) {
                    // 広告の視聴完了
                    startPageViewer(this.volumeId);

                    Activity activity = getActivity();
                    activity.setResult(Activity.RESULT_OK);
                }

                getActivity().finish();
            }

            progressBar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            // 展開済み

            textDescription.setVisibility(View.INVISIBLE);
            
        } else {
            button.setVisibility(View.INVISIBLE);

            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(R.string.explanation_download_screen);
        }

        this.comicState = state;
    }

    /**
     * Maps both phases onto 0..1: downloading fills 0 to 0.5 and unpacking fills 0.5 to 1. For
     * example, 30 of 60 MB gives 0.5 / 2 = 0.25, 3 of 12 files gives (1 + 0.25) / 2 = 0.625, and
     * an unpacked volume gives 2 / 2 = 1.
     */
    private float calculateProgressRate2() {
        Logger.logInfo("+ calculateProgressRate()");

        int mode = VolumeInfo.repository.findByComicId(this.volumeId).mComicState;
        Logger.logVerbose("  calculateProgressRate mode:" + mode + " mComicInfoId:" + volumeId);

        float rate = 0;
        // The unpacked flag is checked first, so stale counters cannot pull a finished volume
        // below 1.
        if (Volume.isFlagSet(4, mode)) {
            // 展開済みだった場合

            Logger.logVerbose("  already exist");
            rate = 2;

        } else if (this.totalFileCount > 0) {
            // 解凍中

            Logger.logVerbose("mUnpackFileCount:" + this.unpackFileCount + ", mTotalFileCount:" + this.totalFileCount);
            // The leading 1f marks the download as complete, so unpacking always lands in the
            // upper half.
            rate = 1f + (float) this.unpackFileCount / this.totalFileCount;

        } else if (this.totalBytes > 0) {
            // ダウンロード中

            Logger.logVerbose("mDownloadedBytes:" + this.downloadedBytes + ", mTotalBytes:" + this.totalBytes);

            rate += (float) this.downloadedBytes / this.totalBytes;
        }
        rate /= 2;

        if (downTimer == null) {
            Logger.logVerbose("mDownTimer == null");
            return rate;
        }

        // While a timer exists, the rate cannot run ahead of counter / 7000; a counter of 3500
        // caps it at 0.5.
        float counterRate = counter / 7000f;
        Logger.logInfo("  rate:" + rate + ", counterRate:" + counterRate);
        if (rate > counterRate) {
            return counterRate;
        }

        return rate;
    }

    /**
     * Thresholds on the rate from calculateProgressRate2: 1 or more gives 4, above 0.5 gives 2,
     * exactly 0.5 (all bytes downloaded, no file counts yet, since 1 / 2 is exact in float) gives
     * 16, above 0 gives 1, and anything else gives 0.
     */
    private static int rateToStatus(float rate) {
        if (rate >= 1) {
            // 解凍完了
            return 4;
        } else if (rate > 0.5f) {
            // 解凍中
            return 2;
        } else if (rate == 0.5f) {
            // ダウンロード完了、解凍前
            return 16;
        } else if (rate > 0f) {
            // ダウンロード中
            return 1;
        } else {
            // 何もしていない状態
            return 0;
        }
    }

}
