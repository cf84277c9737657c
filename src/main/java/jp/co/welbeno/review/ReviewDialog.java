/*
 * Builds and shows a dialog asking the user to review the app, and decides when that dialog should
 * appear. shouldShowReview compares VolumeInfo.repository.countNotNone() with a threshold stored
 * in Preferences, unless an evaluated flag is set. In buildDialog, the first two choices set that
 * flag, and the first also opens the store URL. The third choice clears the flag, opens help and
 * raises the threshold to the next multiple of the review interval plus one.
 */
package jp.co.welbeno.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.HelpActivity;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.TrackingManager;

/**
 * マーケットへのレビュー依頼のダイアログです.
 */
public final class ReviewDialog {
    /** アクティビティ */
    final Activity activity;

    /**
     * コンストラクタ.
     *
     * @param activity  アクティビティ
     */
    private ReviewDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * インスタンスを生成します.
     *
     * @param activity  アクティビティ
     * @return インスタンス
     */
    public static ReviewDialog create(Activity activity) {
        // The constructor is private, so instances come only from here.
        return new ReviewDialog(activity);
    }

    /**
     * ダイアログを作成します.
     *
     * @return ダイアログ
     */
    public Dialog buildDialog() {
        // ダイアログのトラッキングを行う.
        TrackingManager.INSTANCE.trackAction(null, TrackingManager.ActionType.DIALOG, "レビュー依頼");
        // Inflated with a null parent, so the view gets no layout parameters from a parent.
        final ViewGroup messageView = (ViewGroup)
                activity.getLayoutInflater().inflate(
                        R.layout.dialog_view_message_with_list, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(messageView);
        ((TextView) messageView.findViewById(R.id.txt_title)).
                setText(R.string.app_name);
        ((TextView) messageView.findViewById(R.id.txt_message)).
                setText(R.string.info_about_market_review);
        // リストをセットアップします.
        final ListView list = (ListView) messageView.findViewById(android.R.id.list);
        // Click positions 0 to 2 in the listener below follow this order.
        final String[] items = new String[]{
                "満足しているのでレビューする",
                "不満があるのでレビューしない",
                "問題を報告する"
        };
        list.setAdapter(new ArrayAdapter<String>(activity,
                R.layout.row_text_center, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView listRow = (TextView) super.getView(position, convertView, parent);
                // Only the first choice, the review, gets the important colour; the rows are
                // styled in getView because the adapter only sets text.
                if (position == 0) {
                    listRow.setTextColor(activity.getResources().getColor(
                            R.color.text_important));
                } else {
                    listRow.setTextColor(activity.getResources().getColor(
                            R.color.text_primary));
                }

                return listRow;
            }
        });

        // 生成しダイアログを表示します.
        final AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        // The dialog is shown inside buildDialog, so callers receive a dialog that is already
        // visible.
        dialog.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every choice dismisses the dialog before acting.
                dialog.dismiss();
                switch (position) {
                    case 0:
                        // レビュー依頼する.
                        ReviewDialog.this.setEvaluated(true);
                        String marketUrlPath = activity.getString(
                                R.string.google_play_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(marketUrlPath));
                        activity.startActivity(intent);
                        break;

                    case 1:
                        // レビュー依頼をしない.
                        ReviewDialog.this.setEvaluated(true);
                        break;

                    case 2:
                        // ヘルプに移動
                        ReviewDialog.this.setEvaluated(false);
                        // With the flag cleared, the dialog stays eligible, and only the raised
                        // threshold delays it.
                        intent = new Intent(activity, HelpActivity.class);
                        activity.startActivity(intent);
                        // 次に表示するダウンロード数をずらす.
                        long nextDownloadCount;
                        long reviewInterval;
                        if (activity == null) {
                            // アクティビティがない場合は既定の間隔を使う.
                            reviewInterval = 9999L;
                        } else {
                            // The interval is a string resource parsed as an int, so a non-numeric
                            // value throws NumberFormatException.
                            reviewInterval = Integer.parseInt(activity.
                                    getString(R.string.review_interval));
                        }
                        // Rounds up to the next interval boundary plus one. With 23 counted
                        // volumes and an interval of 10: 23/10 = 2, +1 = 3, ×10 = 30, ++ = 31, so
                        // the dialog is eligible again at 31. A count of exactly 20 also gives 31.
                        nextDownloadCount = VolumeInfo.repository.countNotNone() /
                                reviewInterval + 1;
                        nextDownloadCount *= reviewInterval;
                        nextDownloadCount++;
                        // 次表示する数を保存.
                        Preferences.getInstance().writeLong(
                                "pref_key_next_download_count",
                                nextDownloadCount);
                        break;

                    default:
                        break;
                }
            }
        });

        return dialog;
    }

    /**
     * 次に表示するダウンロード数を取得します.
     *
     * @return 数
     */
    private static long getNextDownloadCount() {
        // Defaults to 1, so before any threshold is saved the dialog is eligible once a single
        // volume is counted.
        final Preferences pref = Preferences.getInstance();
        return pref.readLong(
                "pref_key_next_download_count", 1L);
    }

    /**
     * レビューを表示するかを判定します.
     *
     * @return レビュー表示するならtrue, しないならfalse.
     */
    public boolean shouldShowReview() {
        // A stored evaluated flag suppresses the dialog whatever the count.
        if (isEvaluated()) {
            Logger.logWarning("  既にレビューしています.");
            return false;
        }

        // 次に表示するダウンロード数を取得する.
        final long nextDownloadCount = getNextDownloadCount();
        // 現在のダウンロード数を取得する.
        final long currentDownloadCount = VolumeInfo.repository.countNotNone();
        // 次の表示ダウンロード数以上.
        return (currentDownloadCount >= nextDownloadCount);
    }

    /**
     * レビュー依頼表示済みか.
     *
     * @return レビュー依頼表示済みならtrue、未表示ならfalse.
     */
    private synchronized boolean isEvaluated() {
        final Preferences pref = Preferences.getInstance();
        // The flag is stored as an int, 1 or 0, and any non-zero value counts as evaluated.
        return pref.readInt(
                "billingdaokey_is_evaluated",
                0) != 0;
    }

    /**
     * レビュー依頼表示済みにします.
     *
     * @param isEvaluated   レビュー済みか.
     */
    synchronized void setEvaluated(boolean isEvaluated) {
        // Both accessors lock the current instance, but the flag lives in shared Preferences, so
        // separate ReviewDialog instances do not exclude each other.
        final Preferences pref = Preferences.getInstance();
        pref.writeInt(
                "billingdaokey_is_evaluated", isEvaluated ?
                        1 : 0);
    }
}
