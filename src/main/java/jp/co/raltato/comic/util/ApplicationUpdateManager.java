/*
 * Shows a one-time update notice dialog whose update button opens a store URL. checkForUpdate
 * checks a boolean preference and sets it before building the dialog. Later calls therefore return
 * early until the back-key handler clears the flag. Both ways of closing the dialog end by calling
 * the listener.
 */
package jp.co.raltato.comic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.welbeno.R;
import jp.co.welbeno.content.ShareUtils;

/**
 * アプリケーションアップデートマネージャ
 * 
 */
public class ApplicationUpdateManager {

    /**
     * Called once the dialog is closed, by the update button or by the back key.
     */
    public interface UpdateListener {
        public void onUpdateDismissed();
    }

    final private Activity activity;
    final private UpdateListener listener;

    /**
     * コンストラクタ
     * 
     * @param activity
     *            アクティビティ
     * @param listener
     *            ダイアログが閉じられた時のリスナー
     */
    public ApplicationUpdateManager(Activity activity, UpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * アップデートチェック
     */
    public final void checkForUpdate() {
        Logger.logVerbose("+ versionCheck()");

        // アップデートダイアログを出す必要があるかチェック
        if (Preferences.getInstance().getBoolean(R.string.pref_key_open_update_dialog, false)) {
            return;
        } else {
            // The flag is set before the dialog is built, so the next checkForUpdate returns at
            // the check above unless something clears the flag.
            Preferences.getInstance().putBoolean2(R.string.pref_key_open_update_dialog, true);
        }

        // アップデート情報ダイアログを表示する
        final String url = activity.getString(R.string.url_comic_ess_googleplayservices);
        final String message = activity.getString(R.string.update_dialog_message);
        showForceUpdateDialog(url, message);
    }

    /**
     * アップデート情報ダイアログを表示する
     * 
     * @param url
     *            遷移先 URL
     * @param message
     *            表示文言
     */
	private void showForceUpdateDialog(final String url, final String message) {
		Logger.logDebugMessage("+ forceUpdateDialog()");
		// Returns without a dialog and without calling the listener.
		if (activity == null || activity.isFinishing()) {
			Logger.logWarningMessage("  activity is already finishing");
			return;
		}

		// AlertDialogを生成
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_update_information_title);
		// With cancelable false, touches outside the dialog and the default back handling do not
		// close it. The key listener below handles back on its own.
		builder.setCancelable(false);
		builder.setMessage(message);

		// 「アップデート」ボタンの設定
		builder.setPositiveButton(R.string.update,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						Logger.logDebugMessage("+ PositiveButton#onClick()");

						// ダイアログクローズ
						dialog.dismiss();

						// Web表示
						ShareUtils.openUrl(activity, url);

						// Runs after dismiss and after the URL is opened. The preference flag
						// stays true on this path.
						listener.onUpdateDismissed();
					}
				});

        // バックキーの処理
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.logDebugMessage("+ onKey()");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Logger.logDebugMessage("  pressed KEYCODE_BACK");
                    dialog.dismiss();
                    // Clearing the flag lets the next checkForUpdate show the dialog again, unlike
                    // the update button.
                    Preferences.getInstance().putBoolean2(R.string.pref_key_open_update_dialog, false);
                    listener.onUpdateDismissed();
                    // Returning true consumes the back key; other keys return false and keep their
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        // Ties the dialog to the activity that created it.
        dialog.setOwnerActivity(activity);

        dialog.show();
    }
}
