/*
 * Splash screen that waits until three init steps have counted up, then opens MainActivity with
 * any deep link and finishes. onCreate takes the deep link from the intent data or a "deeplink"
 * extra. With external storage mounted, it then resets several preferences, counts up twice on the
 * UI thread and once on a background thread, and starts the unused-page cleanup. onResume
 * schedules waitForInitRunnable after one second, which polls every 10 ms until the counter
 * reaches 3, and onPause cancels it. Without mounted storage it shows an error and finishes.
 */
package jp.co.welbeno.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import jp.co.welbeno.R;
import jp.co.welbeno.content.UnnecessaryPageDeleteService;
import jp.co.raltato.comic.util.DocomoChecker;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;

public class PortalSplashLogoActivity extends Activity {
	// logoを待機するためのハンドラ
	private final Handler handler = new Handler();

	/**
	 * Incremented under the activity lock in countUp because one increment runs on a background
	 * thread.
	 */
	private int initCounter = 0;

	/** 外部アプリからのディープリンクのハンドリング */
	private Uri deepLinkUri = null;

	private final Runnable waitForInitRunnable = new Runnable() {
		@Override
		public final void run() {
			Logger.logInfo("current counter:" + initCounter);
			Logger.logInfo("MAX     counter:3");

			// Keeps polling every 10 ms until all three counts are in; the deep link passed on may
			// be null.
			if (initCounter < 3) {
				Logger.logDebug("  waiting for initialization...");
				handler.postDelayed(waitForInitRunnable, 10);
				return;
			}
			MainActivity.start(PortalSplashLogoActivity.this, deepLinkUri);
			finish();
		}
	};

    private Runnable carrierErrorRunnable = new Runnable() {
        @Override
        public final void run() {
            if (DocomoChecker.getInstance().isDocomo()) {
                final Intent intent = new Intent(getApplicationContext(), CarrierErrorActivity.class);
                intent.putExtra("body", DocomoChecker.getInstance().getCarrierName());
                intent.putExtra("title", getString(R.string.carrier_error_title));
                startActivity(intent);
                Toast.makeText(getApplicationContext(), R.string.carrier_error_message, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Activityの終了イベント
                Toast.makeText(getApplicationContext(), R.string.error_user_register, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

	private synchronized void countUp() {
		Logger.logInfo("countUp()");
		Logger.logInfo("before counter:" + initCounter);
		++initCounter;
		Logger.logInfo("after counter:" + initCounter);
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_logo_dokuha);

		// カウンターを初期化する
		synchronized (this) {
			initCounter = 0;
		}
		deepLinkUri = null;
		final Intent intent = getIntent();
		if (intent != null) {
			// Intent data takes priority; the extra is parsed only when there is no data URI.
			Uri uri = intent.getData();
			if (uri == null) {
				// Extra からディープリンクを取得する
				final String deepLinkExtra = intent.getStringExtra("deeplink");
				if (deepLinkExtra != null) {
					uri = Uri.parse(deepLinkExtra);
				}
			}
			deepLinkUri = uri;
		}

		// 外部ストレージをチェック
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			{
				countUp();

				// 上部ソートの初期値として「週間人気」を設定する
				Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_top, getString(R.string.sort_by_weekly_popular));

				// ランキング初期値指定
				Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_ranking,
						getString(R.string.sort_by_ranking_total));
			}

			// メンテナンスエラーフラグを解除する (499 の応答で立つ)
			Preferences.getInstance()
			           .putBoolean2(R.string.pref_key_maintenance_error, false);

			// 別スレッドでカウントアップする
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						countUp();
					}
				}).start();
			}

			// update dialog settings
			Preferences.getInstance().putBoolean2(R.string.pref_key_open_update_dialog, false);

			{
				countUp();
			}

			// 不要ページの削除
			UnnecessaryPageDeleteService.start(this, new ResultReceiver(new Handler()));
		} else {
			Toast.makeText(getApplicationContext(), R.string.error_external_storage, Toast.LENGTH_LONG).show();
			Logger.printException(new RuntimeException(getString(R.string.error_external_storage)));
			finish();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebug("# onResume()");

		// The first check runs one second after each resume; onPause removes the pending poll, so
		// each resume restarts the wait.
		handler.postDelayed(waitForInitRunnable, 1 * 1000);

		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.logDebug("# onPause()");

		handler.removeCallbacks(waitForInitRunnable);

		AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
	}
}
