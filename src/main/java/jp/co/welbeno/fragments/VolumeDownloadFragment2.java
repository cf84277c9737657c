/*
 * Runs a volume's download-and-unpack screen. If the volume is already readable it opens the page
 * viewer; otherwise it starts VolumeDownloadService and shows progress until the volume can be
 * read. Three sources share the fragment's fields: progressPoller polls DownloadManager using the
 * id that DownloadResultReceiver delivers, unzipReceiver takes unpack broadcasts, and
 * ProgressTimer ticks for three seconds. All three call updateView, which merges them into one
 * value from 0 to 1 and picks the button and text layout from it. onResume starts polling and
 * registers the receiver, and onPause must undo both.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.PageViewerActivity;
import jp.co.welbeno.content.VolumeDownloadService;
import jp.co.welbeno.download.DownloadHelper;
import jp.co.welbeno.model.Volume;
import jp.co.welbeno.model.dto.PageInfo;
import jp.co.raltato.comic.util.AppInfoUtil;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class VolumeDownloadFragment2 extends AdAdapterUserFragment implements View.OnClickListener {

    /**
     * Length in ms of the timer that caps the shown progress; the bar cannot pass elapsed/3000, so
     * it takes at least three seconds to fill.
     */
    private static final int DOWNLOAD_DURATION = 3000;

    private static final int REQUEST_CODE = 0;

    /**
     * Progress bar scale: an overall progress of 0.37 is drawn as 370.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * State values are distinct bits (0, 1, 2, 4, 8, 16). Readable is tested with
     * Volume.isFlagSet; the other states are compared by equality.
     */
    private static final int STATE_DOWNLOAD = 0;

    private static final int STATE_DOWNLOADING = 1;

    private static final int STATE_UNZIPPING = 2;

    private static final int STATE_READABLE = 4;

    private static final int STATE_UNZIP_FAILED = 8;

    private static final int STATE_UNZIP_PENDING = 16;

    private DownloadHelper downloadTracker;

    public long volumeId;

    /**
     * Volume id as read when the view was created; it is passed to the service alongside volumeId,
     * which onActivityResult may replace.
     */
    private long savedVolumeId;

    /**
     * Last state passed to updateView. Timer ticks redraw with it, and progressPoller stops once
     * it equals STATE_UNZIPPING.
     */
    private int comicState;

    /**
     * DownloadManager id, set from the volume record in onResume or by DownloadResultReceiver;
     * values below 1 keep progressPoller idle.
     */
    long downloadId;

    /**
     * Bound to the thread that creates the fragment; progressPoller runs and reschedules on it.
     */
    final Handler handler = new Handler();

    /**
     * Download size in bytes. progressPoller queries it until it is positive and keeps it after
     * that; divided into bytesSoFar, it gives the download half of the progress.
     */
    private int totalSize = 0;

    private int bytesSoFar = 0;

    /**
     * Milliseconds since the timer started, from 0 to 3000, written by ProgressTimer.
     */
    private int elapsedMillis = 0;

    /**
     * Unpack progress from the last UNZIP_STATE broadcast; a positive maximum marks unpacking as
     * begun in computeProgress.
     */
    private int maxProgress = 0;

    private int progress = 0;

    /** 最初の呼び出しか否か */
    private boolean firstLaunch = true;

    /** 経過時間カウント用 */
    private CountDownTimer timer = null;

    /** ダウンロード時間の表現のため、タイマーの経過時間を計測します */
    final class ProgressTimer extends CountDownTimer {

        /**
         * Counts down 3000 ms, ticking every 100 ms.
         */
        private ProgressTimer() {
            super(DOWNLOAD_DURATION, 100);
        }

        @Override
        public final void onFinish() {
            // Set exactly to the duration, because the last tick may come before zero; this lets
            // the cap reach 1.0.
            elapsedMillis = DOWNLOAD_DURATION;

            updateView(comicState);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // For example, 2200 ms left gives 800 ms elapsed, which caps progress at 800/3000 ≈
            // 0.27.
            elapsedMillis = DOWNLOAD_DURATION - (int)millisUntilFinished;

            updateView(comicState);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Defaults the activity result to cancelled; only opening the viewer sets RESULT_OK.
        activity.setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as timer, firstLaunch and downloadId across configuration changes, so
        // the timer is not restarted and the viewer does not open again automatically.
        setRetainInstance(true);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volume_download, null);
        view.findViewById(R.id.btn_read).setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        volumeId = getArguments().getLong("volume_id");
        // Initial state from the stored volume record; updateView overwrites it later.
        comicState = VolumeInfo.repository.findByComicId(volumeId).mComicState;
        downloadTracker = DownloadHelper.getInstance(getActivity());

        setHasOptionsMenu(true);

        //広告非表示の案内を隠す
        view.findViewById(R.id.announce_is_hideable_ad).setVisibility(View.GONE);

        // update main texts
        final VolumeInfo volume = VolumeInfo.repository.findByComicId(volumeId);
        String comicName = ComicInfo.companion.findByMasterId(volume.mComicInfoId).mComicName;
        String volumeName = volume.mVolumeName;
        ((TextView) view.findViewById(R.id.text_title)).setText(comicName);
        ((TextView) view.findViewById(R.id.text_subtitle)).setText(volumeName);

        savedVolumeId = volumeId;

        //広告追加処理
        final ViewGroup adContainer = (ViewGroup)view.findViewById(R.id.container_ad);
        adContainer.addView(AdInstanceHolder.getInstance().createPopupAd(this, adCallbacks));

        // tick start
        if (timer == null) {
            // Created only once per retained instance, so a recreated view keeps the elapsed time
            // of the running timer.
            timer = new ProgressTimer();
            timer.start();
        }

        return view;
    }

    /** 状態に応じて閲覧開始・ダウンロード開始・キャンセルを行う */
    private void startReadOrDownload(boolean startRead, boolean isAlertAvailable) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The state is re-read from the repository rather than taken from comicState. A readable
        // volume opens the viewer when startRead is set. State 0 or the re-download state starts
        // the service. Any other state counts as in progress and is cancelled only when
        // isAlertAvailable is set.
        try {
            final int comicState = VolumeInfo.repository.findByComicId(volumeId).mComicState;
            if (Volume.isFlagSet(STATE_READABLE, comicState)) {
                if (!startRead) {
                    return;
                }

                final long volumeId = this.volumeId;

                // トラッキング
                TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "漫画を読む");

                final Intent intent = new Intent(getActivity(), PageViewerActivity.class);
                intent.putExtra("comic_id", volumeId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started with CLEAR_TOP; the result is then set to OK and this activity finished,
                // so the caller sees success.
                startActivityForResult(intent, REQUEST_CODE);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } else if (comicState == 0 || comicState == VolumeInfo.getStateRedownload()) {
                // DownloadManagerが有効か確認
                if (AppInfoUtil.isDownloadManagerEnabled(getActivity())) {

                    // トラッキング
                    TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.SCREEN, "");

                    // The receiver gets a Handler on the calling thread, so the reported download
                    // id and the first progressPoller run arrive there.
                    VolumeDownloadService.start(getActivity(), savedVolumeId, volumeId,
                            new DownloadResultReceiver(this, new Handler()));
                    // Shows the downloading layout at once; with no byte counts yet, the bar is
                    // drawn at 0.
                    updateView(STATE_DOWNLOADING);

                } else {
                    // ダウンロードマネージャーの設定状態が「無効」の場合
                    Toast.makeText(getActivity(), R.string.error_enable_download_manager, Toast.LENGTH_LONG)
                            .show();
                    AppInfoUtil.openDownloadManagerSettings(this);
                }

            } else {
                if (isAlertAvailable) {
                    // トラッキング
                    TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "DLをキャンセル");

                    cancelDownload();
                    activity.finish();
                }
            }
        } finally {
            // Cleared in finally, even on an early return, so only the first call (from the first
            // onViewCreated) can open the viewer automatically.
            firstLaunch = false;
        }
    }

    /** ダウンロード終了 */
    public final void cancelDownload() {
        // Cancel
        // NOTE : Ensure download has been removed
        if (timer != null) {
            timer.cancel();
        }

        // Tries the removal up to three times and stops at the first success.
        for (int i = 0; i < 3; i++) {
            final boolean isSuccess = downloadTracker.removeDownload(downloadId);
            if (isSuccess) break;
        }

        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Deletes stored pages and resets the volume's download record so the volume can be
            // downloaded again.
            PageInfo.deletePagesByComicId(getActivity(), volumeId);
            VolumeInfo.repository.resetDownload(volumeId);
        }

        // Show a toast
        Toast.makeText(activity, getString(R.string.canceled_downloading), Toast.LENGTH_SHORT).show();

    }

    private void updateView(int state) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final Button readButton = (Button) view.findViewById(R.id.btn_read);
        final Button closeButton = (Button) view.findViewById(R.id.btn_close);
        final TextView explanation = (TextView) view.findViewById(R.id.text_description);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The layout below comes from the computed progress, not from the state argument; for
        // example, exactly 0.5 shows the waiting-for-unpack layout.
        progressBar.setMax(PROGRESS_MAX);
        float overallProgress = computeProgress();
        progressBar.setProgress((int) (PROGRESS_MAX * overallProgress));
        final int viewState = stateFromProgress(overallProgress);

        if (viewState == STATE_READABLE) {
            closeButton.setVisibility(View.VISIBLE);
            readButton.setEnabled(true);
            readButton.setBackgroundResource(R.drawable.btn_solid_general);
            readButton.setText(R.string.read);
            readButton.setTextColor(getResources().getColor(R.color.text_primary));
            explanation.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

        } else if (viewState == STATE_UNZIPPING) {
            closeButton.setVisibility(View.INVISIBLE);
            readButton.setEnabled(false);
            readButton.setBackgroundResource(R.drawable.btn_solid_transparent);
            readButton.setText(R.string.unpacking);
            readButton.setTextColor(getResources().getColor(R.color.text_off));
            explanation.setVisibility(View.VISIBLE);
            explanation.setText(R.string.explanation_download_screen);
            progressBar.setVisibility(View.VISIBLE);

        } else if (viewState == STATE_UNZIP_PENDING) {
            closeButton.setVisibility(View.INVISIBLE);
            readButton.setEnabled(false);
            readButton.setTextColor(getResources().getColor(R.color.text_off));
            readButton.setBackgroundResource(R.drawable.btn_solid_transparent);
            readButton.setText(R.string.waiting_for_unpack);
            explanation.setVisibility(View.VISIBLE);
            explanation.setText(R.string.explanation_download_screen);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            closeButton.setVisibility(View.INVISIBLE);
            readButton.setEnabled(false);
            readButton.setTextColor(getResources().getColor(R.color.text_off));
            readButton.setBackgroundResource(R.drawable.btn_solid_transparent);
            readButton.setText(R.string.downloading);
            explanation.setVisibility(View.VISIBLE);
            explanation.setText(R.string.explanation_download_screen);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The argument is only stored here; timer ticks and progressPoller read it later.
        this.comicState = state;
    }

    /**
     * 進捗から表示状態を求める
     * @param progress [0.0, 1.0]
     * @return ステータス
     */
    private static int stateFromProgress(float progress) {
        // Examples: 0 gives DOWNLOAD, 0.3 DOWNLOADING, exactly 0.5 UNZIP_PENDING (download done,
        // unpack not yet advanced), 0.75 UNZIPPING, and 1.0 READABLE.
        if (progress >= 1.0f) {
            return STATE_READABLE;
        }
        if (progress > 0.5f) {
            return STATE_UNZIPPING;
        }
        if (progress == 0.5f) {
            return STATE_UNZIP_PENDING;
        }
        if (progress > 0.0f) {
            return STATE_DOWNLOADING;
        }

        return STATE_DOWNLOAD;
    }

    /**
     * プログレスの進捗計算（0%-100%）
     * @return 進捗　[0.0, 1.0]
     */
    private float computeProgress() {
        // Builds a value from 0 to 2: bytes downloaded fill 0 to 1, and unpack progress fills 1 to
        // 2. Readable jumps straight to 2.
        final int comicState = VolumeInfo.repository.findByComicId(volumeId).mComicState;
        boolean readable = Volume.isFlagSet(STATE_READABLE, comicState);

        // 複数の進捗を足して平均をとる
        // ダウンロード=[0.0, 0.5], 展開=[0.5, 1.0]

        float result = 0.0f;
        if (readable) {
            // 読める＝DL・展開も終わり
            result = 2.0f;
        } else if (maxProgress > 0) {
            // 展開中
            result = 1.0f + (float)progress / (float)maxProgress;
        } else if (totalSize > 0) {
            // ダウンロード中
            result = 0.0f + (float)bytesSoFar / (float)totalSize;
        }
        // For example, 4 of 10 MB downloaded gives 0.4/2 = 0.2; unpack 30 of 100 gives 1.3/2 =
        // 0.65; a readable volume gives 1.0.
        result /= 2.0f;

        if (timer == null) {
            return result;
        }
        else {
            // The elapsed-time share caps the result: at 900 ms the value is at most 0.3, even for
            // a volume that is already readable.
            final float timeProgress = elapsedMillis / (float)DOWNLOAD_DURATION;

            // NOTE : 経過時間を上限として扱う
            return (result > timeProgress) ? timeProgress : result;
        }
    }

    /** for updating download progress bar */
    final Runnable progressPoller = new Runnable() {
        @Override
        public final void run() {
            // Nothing to poll until a download id is known.
            if (downloadId < 1L) {
                return;
            }

            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Stops polling while the stored volume has no state.
            final boolean isNeedReset = VolumeInfo.repository.isStateNone(volumeId);
            if(isNeedReset) {
                return;
            }

            // Queried until the query returns a positive size, then reused on later runs.
            if(totalSize <= 0) {
                totalSize = downloadTracker.queryIntColumn(downloadId, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            }

            // 展開中（DL完了済み）の場合はリターンする
            if(comicState == STATE_UNZIPPING) {
                // Returns without reposting, so polling ends here; from then on unpack progress
                // comes only from unzipReceiver broadcasts.
                return;
            }

            // DownloadManagerからDL中のデータを取得する
            bytesSoFar = downloadTracker.queryIntColumn(downloadId, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            // status が STATUS_PENDING / STATUS_RUNNING の場合は 300 ミリ秒後に、この処理が再度呼び出される
            final int status = downloadTracker.queryIntColumn(downloadId, DownloadManager.COLUMN_STATUS);
            if ((status == DownloadManager.STATUS_PENDING) || (status == DownloadManager.STATUS_RUNNING)) {
                handler.postDelayed(progressPoller, 300);
            }
            // Redraws on every run that gets this far, including the last one, so the final byte
            // count is shown after the download stops running.
            updateView(STATE_DOWNLOADING);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初回表示時は読める状態なら閲覧を開始し、未ダウンロードならダウンロードを開始する
        startReadOrDownload(firstLaunch, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // -1 marks a missing extra. Only a successful result carrying an id switches to another
        // volume, and later startReadOrDownload calls use it.
        final long newId = data.getLongExtra("volume_id", -1);
        if (resultCode == Activity.RESULT_OK && newId != -1L) {
            volumeId = newId;
        }
    }

    /** 読む・閉じるボタン */
    @Override
    public void onClick(View v) {
        if (R.id.btn_read == v.getId()) {
            startReadOrDownload(true, true);
        } else if (R.id.btn_close == v.getId()) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // コミックデータからダウンロードIDを取得
        downloadId = VolumeInfo.repository.findByComicId(volumeId).mDownloadId;

        // DownloadManager にダウンロードが存在しない場合はダウンロードIDをリセットする
        int status = DownloadHelper.getInstance(getActivity()).queryIntColumn(downloadId,
                DownloadManager.COLUMN_STATUS);
        if (status == -1) {
            VolumeInfo.repository.setDownloadId(volumeId, -1L);
        }

        // Redraws with the last known state before the first poll, for example after returning
        // from the settings screen.
        updateView(comicState);

        // Starts polling; the poller returns at once while downloadId is below 1.
        handler.post(progressPoller);

        IntentFilter intentFilter = new IntentFilter("ess.comic.comicviewer.action.UNZIP_STATE");
        // Only UnpackService in this app sends it, so the receiver is not exported (a dynamic
        // receiver must say so from API 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(unzipReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(unzipReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel periodic progress polling
        handler.removeCallbacks(progressPoller);

        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(unzipReceiver);
    }

    private final BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();

            // Broadcasts for other volumes are ignored by the id check below.
            final long targetComicId = extras.getLong("volume_id");
            final String action = intent.getAction();

            if (action.equals("ess.comic.comicviewer.action.UNZIP_STATE")) {

                if (targetComicId == volumeId) {
                    int targetComicState = extras.getInt("state");
                    // The bar drawn here still uses the previous max_progress and progress; the
                    // values stored below appear on the next redraw.
                    updateView(targetComicState);

                    if (targetComicState == STATE_UNZIPPING) {
                        maxProgress = intent.getIntExtra("max_progress", 0);
                        progress = intent.getIntExtra("progress", 0);
                    } else if (targetComicState == STATE_UNZIP_FAILED) {
                        // Only a toast is shown; the layout stays as computed from progress.
                        Toast.makeText(getActivity(), R.string.error_unpack, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            }
        }
    };
}
