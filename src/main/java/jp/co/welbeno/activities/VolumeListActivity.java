/*
 * Shows a comic's volume list by adding an injected fragment class to the container, but only
 * after an optional content refresh. onCreate starts a single-thread executor whose task waits on
 * a one-count latch and then posts the fragment transaction to the main-thread handler. The latch
 * opens at once when this comic's last check is under a day old and the shared
 * VolumeListFragment.sVisible flag is false. Otherwise it opens when ComicInfoUpdateService
 * reports back through a ResultReceiver. start sets that flag, so every launch through it forces a
 * refresh.
 */
package jp.co.welbeno.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

import jp.AnalyticsHolder;
import jp.co.welbeno.R;
import jp.co.welbeno.config.AppModeProvider;
import jp.co.welbeno.content.ComicInfoUpdateService;
import jp.co.welbeno.fragments.VolumeListFragment;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;

public class VolumeListActivity extends AppCompatActivity {

	@Inject
	@Named("VolumeListFragment")
	Class fragmentClass;

	Fragment currentFragment;

	public static void start(Activity activity, long comicId) {
		VolumeListFragment.sVisible = true;

		Intent intent = new Intent(activity, VolumeListActivity.class);
		intent.putExtra("comic_id", comicId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_right, R.anim.out_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection has to come first because the posted transaction reads fragmentClass.
		BaseComicActivity.getObjectGraph().inject(this);

		setContentView(R.layout.simple_one_container_with_progress);

		comicApp = (AppModeProvider) getApplication();

		if (comicApp.isComicAppEnabled()) {
			// ツールバー設定
			androidx.appcompat.app.ActionBar bar = getDelegate().getSupportActionBar();

			if (bar != null) {
				bar.hide();
			}
		}

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        AnalyticsHolder.analytics = analytics;
        analytics.logEvent("comiclist_view", null);

		// After recreation the fragment manager restores the fragment itself, so only a first
		// launch builds one.
		if (savedInstanceState == null) {
			final long comicId = getIntent().getLongExtra("comic_id", -1);

			// A missing extra reads as -1, and any negative id closes the screen.
			if (comicId < 0) {
				finish();
				return;
			}

			try {
				final ExecutorService executor = Executors.newSingleThreadExecutor();
				final CountDownLatch latch = new CountDownLatch(1);

				// Adds the fragment once the content check has released the latch
				executor.execute(new Runnable() {

					@Override
					public void run() {
						try {

							// This blocks the worker thread, not the UI. If shutdownNow interrupts
							// the wait, control lands in the InterruptedException branch and no
							// fragment is added.
							latch.await();

							// The fragment transaction has to run on the main thread, hence the
							// post to the handler.
							handler.post(new Runnable() {
								@Override
								public void run() {

									try {
										FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

										Bundle args = new Bundle();
										args.putLong("comic_id", comicId);

										currentFragment = Fragment.instantiate(VolumeListActivity.this, fragmentClass.getName(), args);

										transaction.add(R.id.container_main, currentFragment);
										transaction.commit();

										setLoadingState(0);

									} catch (IllegalStateException e) {
										// commit throws IllegalStateException once the state has
										// been saved, and the screen then closes instead of
										// showing a half-built list.
										Logger.printException(e);
										finish();
									}

								}
							});

						} catch (InterruptedException e) {
							Logger.logError(e.toString());
						}
					}
				});

				// shutdown still lets the queued task run but accepts no new ones, so the thread
				// ends once the latch opens or an interrupt arrives.
				executor.shutdown();

				if (isFinishing()) {
					executor.shutdownNow();
				} else {
					// Each comic keeps its own timestamp. For example, comic 42 uses the
					// preference key with the suffix _42.
					final String key = getString(R.string.pref_key_last_content_check_time) + "_" + comicId;
					final long lastTime = Preferences.getInstance().readLong(key, 0);
					final long now = System.currentTimeMillis();
					final long diff = now - lastTime;

					// If the last check was 30 hours ago, diff exceeds a day and the service runs.
					// If it was 2 hours ago and sVisible is false, the service is skipped and the
					// latch opens at once. A missing key reads as 0, which makes diff huge, so the
					// first visit always refreshes.
					if (DateUtils.DAY_IN_MILLIS < diff || VolumeListFragment.sVisible) {
						Intent intent = new Intent(this, ComicInfoUpdateService.class);
						intent.putExtra("comic_master", comicId);
						intent.putExtra("receiver", new ResultReceiver(new Handler()) {

							@Override
							protected void onReceiveResult(int resultCode, Bundle resultData) {

								final Activity activity = VolumeListActivity.this;

								if (activity.isFinishing()) {
									executor.shutdownNow();
									return;
								}

								// Result code 1 is handled as success: the check time is stored
								// and the forced-refresh flag is cleared before the latch opens.
								if (resultCode == 1) {
									Preferences.getInstance().writeLong(key, now);
									VolumeListFragment.sVisible = false;

									// 最終更新日が一日以上前
								} else if (DateUtils.DAY_IN_MILLIS < diff) {

									// A failure with data over a day old shows the finish dialog
									// and never opens the latch, so the list is never added. A
									// failure within a day falls through and still shows the list.
									VolumeListFragment.showFinishDialog(activity);

									executor.shutdownNow();

									return;
								}

								latch.countDown();
							}
						});
						startService(intent);
					} else {
						latch.countDown();
					}
				}

				// The progress bar stays visible until the posted transaction calls
				// setLoadingState(0).
				setLoadingState(1);
			} catch (NullPointerException e) {
				Logger.printException(e);
				Toast.makeText(VolumeListActivity.this,
					R.string.unexpected_error_has_occurred,
					Toast.LENGTH_LONG).show();
				finish();
			}

		} else {
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_main);
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.in_right, R.anim.out_left);
	}

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_right, R.anim.out_left);
    }

    /**
     * This handler is created while the activity is constructed on the main thread, so the
     * runnables posted to it run there.
     */
    final Handler handler = new Handler();
    private AppModeProvider comicApp;

    /**
     * State 0 shows the list and hides the progress bar, and state 1 does the reverse; any other
     * value changes nothing.
     */
    final void setLoadingState(int state) {
        final View progressBar = findViewById(R.id.progress_bar);
        final View container = findViewById(R.id.container_main);

        switch (state) {
            case 0:
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                container.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
