/*
 * Displays one comic volume as a swipeable page viewer with a seek bar, edge buttons and hardware
 * keys for turning pages, plus banner, inline and full-screen ads. onCreate loads the volume. It
 * builds the pager adapter from the page ids plus one trailing last-page banner. It then resolves
 * the start page from the stored last position, and onPause writes the current page back to that
 * store. pageDirection decides how pager index, seek-bar progress and page text map to each other:
 * directions 1 and 3 run the index backwards, the others forwards. A tap shows the action bar and
 * footer, and hideControlsRunnable on the shared handler hides them again after 2.5 seconds.
 */
package jp.co.welbeno.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import jp.AnalyticsHolder;
import jp.co.welbeno.R;
import jp.co.welbeno.adapters.ComicPagerAdapter;
import jp.co.welbeno.fragments.PageViewerFragment;
import jp.co.welbeno.fragments.dialog.LastPageDialog;
import jp.co.welbeno.model.PageRecord;
import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.PageTransformerOne;
import jp.co.raltato.comic.util.PageTransformerTwo;
import jp.co.raltato.comic.util.Preferences;
import jp.co.prirarel.HackyViewPager;
import jp.co.prirarel.ReversableSeekBar;
import jp.evlaDex.AdAdapter.AdAdapterUserAppCompatActivity;
import jp.evlaDex.AdAdapter.AdDestroyListener;
import jp.evlaDex.AdAdapter.AdFullscreenSpot;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.ImageBanner;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PageViewerActivity
		extends AdAdapterUserAppCompatActivity
		implements ViewPager.OnPageChangeListener,
		           View.OnClickListener,
		           SeekBar.OnSeekBarChangeListener,
		           PageViewerFragment.PageViewerCallback,
		           PhotoViewAttacher.OnViewTapListener
{
	/**
	 * Extra 定数：マンガID
	 */
	private static final String EXTRA_COMIC_ID = "comic_id";
	/**
	 * Key for the current page in the saved-instance bundle; onCreate writes its value back into
	 * the stored last position.
	 */
	private static final String EXTRA_PAGE_NUMBER = "page_number";

	// アクションバーの自動非表示用ハンドラ
	private final Handler handler = new Handler();

	// 遷移アニメーション有効化
	private final boolean enableTransition = false;

	/**
	 * Pager whose item index is the page position used by currentPage, the seek-bar mapping and
	 * the stored last position.
	 */
	HackyViewPager viewPager;
	private View footerView;
	private TextView seekThumbnailText;
	/**
	 * Format string taking two ints, the displayed page number and the page count, filled in by
	 * updatePageText.
	 */
	private String pageFormat;

	private ComicPagerAdapter pageAdapter;
	private ReversableSeekBar pageSeekBar;

	/**
	 * Reading direction read from preferences, default 1 when missing or not a number; 1 and 3
	 * count pages from the high index down, every other value from index 0 up.
	 */
	private int pageDirection;

	/**
	 * Pager index of the page being shown; also set by the seek bar while dragging, before the
	 * pager moves, and saved on pause and in the instance state.
	 */
	private int currentPage;
	/**
	 * Adapter page count fixed once the adapter is filled in onCreate; used as the bound for the
	 * seek-bar range, key navigation and page text.
	 */
	private int pageCount;

	/**
	 * Set in onStopTrackingTouch when a seek will change the pager item, so the following
	 * onPageSelected clears it and skips hiding the bars and resetting the seek bar.
	 */
	private boolean userSeeking;

	private ActionBar actionBar;
	/**
	 * Last-page dialog, created only after both the full-screen slot and the fallback banner
	 * report cancel; shown at most once by updateNavigationButtons and then cleared.
	 */
	LastPageDialog descriptionDialog;

	/** 作品情報 */
	private VolumeInfo volumeInfo;

	/** 作品ID */
	private long comicId;

	/** ページ情報リスト */
	private final List<ImageBanner> pageList = new ArrayList<>();

	/**
	 * Posted with a 2500 ms delay after the bars are shown or a seek ends, and removed while the
	 * user drags the seek bar or uses the menu.
	 */
	private final Runnable hideControlsRunnable = new Runnable() {
		@Override
		public final void run() {
			hideActionBar(getDelegate().getSupportActionBar());
		}
	};
	/**
	 * Maps both key codes and the two edge-button view ids to action strings such as next, back or
	 * none, so dispatchKeyEvent and onClick share one lookup.
	 */
	private final SparseArray<String> keyActionMap = new SparseArray<>();

	private static final int[] jumpIndicesOrder = { R.id.btn_to_left, R.id.btn_to_right };

	/**
	 * Interstitial overlay root, kept hidden until onPageSelected reaches the middle page of a
	 * long volume.
	 */
	private View interstitialOverlay = null;

	// Ad: 広告再生ハンドラ
	AdFullscreenSpot adHandle;


	/**
	 * Stores currentPage so a recreated activity can write it to the stored last position before
	 * the start page is resolved.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putInt(EXTRA_PAGE_NUMBER, currentPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overlay mode lets the action bar sit over the pages, so hiding and showing it does not
		// resize the pager.
		getDelegate().requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// The result stays canceled; nothing in this class sets another result.
		setResult(RESULT_CANCELED);

		// FLAG_SECURE blocks screenshots of the pages unless BaseComicActivity allows capture.
		if (!BaseComicActivity.allowScreenCapture) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.page_view_pager);

		// Ad: Full screen Ad load

		adHandle = AdInstanceHolder.getInstance().createNativeAdSlot(this,
				new Callback() {

					// Completing the ad clears the dialog, so a finished ad is not followed by the
					// last-page dialog.
					@Override
					public void onComplete() {
						// Ad: Ad complete action
						PageViewerActivity.this.descriptionDialog = null;
					}

					// On cancel the full-screen slot is replaced by a banner slot; if that also
					// cancels, the handle is dropped and a LastPageDialog is used at the last page
					// instead.
					@Override
					public void onCancel() {
						// Ad: Ad fail action
						PageViewerActivity.this.adHandle = AdInstanceHolder.getInstance().createNativeAdBanner(PageViewerActivity.this,
								new Callback() {

									@Override
									public void onComplete() {
										// Ad: Ad complete action
										PageViewerActivity.this.descriptionDialog = null;
									}

									@Override
									public void onCancel() {
										// Ad: Ad fail action
										PageViewerActivity.this.adHandle = null;
										// Reached only when both ad attempts cancel;
										// updateNavigationButtons shows this dialog on arrival at
										// the last position.
										PageViewerActivity.this.descriptionDialog = new LastPageDialog();
									}

									@Override
									public void onFailure(String reason) {
									}
								});
					}

					@Override
					public void onFailure(String reason) {
					}
				});

		final Intent intent = getIntent();

		// A missing extra reads as 0, which is treated as no volume and ends the activity before
		// any views are wired.
		final long comicid = intent.getLongExtra(EXTRA_COMIC_ID, 0);
		if (0 == comicid) {
			finish();
			return;
		}
		comicId = comicid;

		// ini param
		volumeInfo = VolumeInfo.repository.findByComicId(comicid);
		pageFormat = getString(R.string.page_format);

		// 作品情報を取得
		ComicInfo info;
		info = ComicInfo.companion.findByMasterId(volumeInfo.mComicInfoId);

		// 最終ページスクリーンを設定する
		final ImageBanner lastPageInfo = new ImageBanner();
		{
			final String lastpagePrImage = info.mLastpagePrImageUrl;
			// A null or empty PR image URL becomes an empty string.
			lastPageInfo.imageUrl = TextUtils.isEmpty(lastpagePrImage) ? "" : lastpagePrImage;
			lastPageInfo.url = info.mLastpagePrLinkAndroid;
			lastPageInfo.priority = 0L;
		}
		// The last-page banner is the only entry in pageList; it is handed to the adapter as
		// pageInfos further down.
		pageList.add(lastPageInfo);

		// アナリティクスのレポート送信
		TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.activityName(this), TrackingManager.ActionType.SCREEN, "");
		TrackingManager.INSTANCE
				.trackAction(GenreLabels.INSTANCE.activityName(this),
						TrackingManager.ActionType.TOUCH,
						GenreLabels.INSTANCE.genreName(info.mGenreId));
		// Sets the shared analytics instance in AnalyticsHolder before logging the viewer event.
		AnalyticsHolder.analytics = FirebaseAnalytics.getInstance(this);
		AnalyticsHolder.analytics.logEvent("bookreader_view", null);

		pageAdapter = new ComicPagerAdapter(getSupportFragmentManager());
		pageAdapter.listener = this;

		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(1); // 左右一枚ずつ読み込んでおく

		// 広告：コンテンツデータ依存性を切断する
		adCallbacks.addDestroyCallback(new AdDestroyListener() {
			@Override
			public final void onCallback() {
				viewPager.setAdapter(null);
			}
		});

		pageSeekBar = (ReversableSeekBar) findViewById(R.id.seekbar_page);
		pageSeekBar.setOnSeekBarChangeListener(this);
		seekThumbnailText = (TextView) findViewById(R.id.text_seek_thumbnail);
		footerView = findViewById(R.id.container_footer);

		// 広告を表示する
		final ViewGroup adcontainer = (ViewGroup) findViewById(R.id.container_ad);
		adcontainer.setVisibility(View.VISIBLE);

		// 広告：バナーの準備をする
		adcontainer.addView(AdInstanceHolder.getInstance()
				.createRectangleAd(this, adCallbacks));

		showBannerAd();

		final LayoutInflater inflater = LayoutInflater.from(this);

		for (final int id : jumpIndicesOrder) {
			findViewById(id).setOnClickListener(this);
		}

		// アクションバーのデザインを設定する
		{
			final View background = inflater.inflate(R.layout.page_viewer_action_bar, null);
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// アクションバーをクリックするとActivityを終了する
					finish();
				}
			});
			final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			actionBar = getDelegate().getSupportActionBar();
			final Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.viewer_action_bar, null);
			actionBar.setBackgroundDrawable(drawable);

			actionBar.setCustomView(background, params);

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// viewerチュートリアルを表示するかチェック
		if (Preferences.getInstance()
				.getBoolean(R.string.pref_key_viewer_totorial, true)) {
			// The tutorial starts only once; the flag is cleared right after starting it, so later
			// opens skip it.
			startActivity(new Intent(getApplicationContext(), TutorialOverlayActivity.class));
			Preferences.getInstance()
					.putBoolean2(R.string.pref_key_viewer_totorial, false);
		}

		final Preferences preferences = Preferences.getInstance();

		keyActionMap.clear();
		// The same keys handled in dispatchKeyEvent.
		keyActionMap.put(KeyEvent.KEYCODE_VOLUME_UP, preferences.getString(R.string.pref_key_vol_up_key, "next")); // 音量UPキー
		keyActionMap.put(KeyEvent.KEYCODE_VOLUME_DOWN, preferences.getString(R.string.pref_key_vol_down_key, "back")); // 音量DOWNキー
		keyActionMap.put(KeyEvent.KEYCODE_CAMERA, preferences.getString(R.string.pref_key_shutter_key, "next")); // カメラkEY
		// View ids share the map with key codes, so edge taps use the same action strings as the
		// hardware keys.
		keyActionMap.put(R.id.btn_to_left,
				preferences.getString(R.string.pref_key_left_edge, "next")); // 左タップ
		keyActionMap.put(R.id.btn_to_right,
				preferences.getString(R.string.pref_key_right_edge, "back")); // 右タップ

		// ページ捲り方向設定
		try {
			final String value = preferences.getString(R.string.pref_key_page_direction, "1");
			pageDirection = Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			pageDirection = 1;
		}

		// 画面回転方向の設定を反映する
		try {
			// The default "2" equals ActivityInfo.SCREEN_ORIENTATION_USER, which leaves the
			// orientation unchanged; any other integer is passed straight to
			// setRequestedOrientation, and a non-number is only logged.
			final String orientationValue = preferences.getString(R.string.pref_key_screen_orientation, "2");
			final int orientation = Integer.parseInt(orientationValue);
			if (ActivityInfo.SCREEN_ORIENTATION_USER != orientation) {
				setRequestedOrientation(orientation);
			}
		} catch (final NumberFormatException e) {
			Logger.printException(e);
		}

		// recover last position from SavedBundle
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PAGE_NUMBER)) {
			// Writing the saved page into the repository lets the last-position logic below pick
			// it up as the start page.
			VolumeInfo.repository
					.updateLastPosition(comicId, savedInstanceState.getInt(EXTRA_PAGE_NUMBER));
		}

		// preload related
		final List<Long> pageIds = loadPageIds();

		if (pageAdapter.getPageCount() != 0) {
			// preloaded resource must be cleared
			pageAdapter.pageIds.clear();
			pageAdapter.pageInfos.clear();
		}

		// updae SeekBar direction
		if (pageDirection != 1 && pageDirection != 3) {
			// The seek bar gets direction 1 for the reversed-index directions 1 and 3 and 0 for
			// the rest, matching the progress mapping used below and in onProgressChanged.
			pageSeekBar.setDirection(0);
		} else {
			pageSeekBar.setDirection(1);
		}

		if (0 < pageList.size()) {
			pageAdapter.pageInfos = pageList;
		}
		pageAdapter.pageIds.addAll(pageIds);

		pageAdapter.notifyDataSetChanged();

		// set other required parameters
		pageAdapter.comicId = comicId;
		pageAdapter.orientation = pageDirection;

		// Read after the ids and banner are set on the adapter and notified; the seek bar then
		// spans 0 to pageCount - 1.
		pageCount = pageAdapter.getPageCount();
		pageSeekBar.setMax(pageCount - 1);

		// 前回の表示種位置を復帰する
		{
			// A stored position on the last page or an image page is reset to -1, which then falls
			// into the default start case below.
			final int currentPage = (int) VolumeInfo.repository.getLastPosition(comicId);

			// 最終ページ、またはイメージページ位置で中断していたなら、レコードを更新する
			if (pageAdapter.isLastPosition(currentPage) || pageAdapter.isImagePosition(currentPage)) {
				VolumeInfo.repository.updateLastPosition(comicId, -1);
			}
		}

		// 最終的な再開位置を決める
		{
			final int startPage = (int)VolumeInfo.repository.getLastPosition(comicId);
			// Example: pageCount 10, stored 3, direction 1 gives currentPage 3 and progress 10 - 3
			// - 1 = 6; a stored -1 gives page 0 in forward directions or pageCount in reversed
			// ones, with progress 0.
			if ((startPage < 0) || (pageCount < startPage)) {
				if (pageDirection != 1 && pageDirection != 3) {
					currentPage = 0;
				} else {
					currentPage = pageCount;
				}
				pageSeekBar.setProgress(0);
			} else {
				currentPage = startPage;
				if (pageDirection != 1 && pageDirection != 3) {
					pageSeekBar.setProgress(currentPage);
				} else {
					pageSeekBar.setProgress(pageCount - currentPage - 1);
				}
			}

			// 開始ページを移動
			viewPager.setCurrentItem(currentPage, false);
		}

		// ページを表示する
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The pager becomes visible only after its start item has been set without
				// animation.
				findViewById(R.id.view_pager).setVisibility(View.VISIBLE);
			}
		});

		// インタースティシャルを表示する
		final ViewGroup overlayContainer = (ViewGroup) findViewById(R.id.container_ad_overlay);
		// Inflating with a non-null root attaches the layout and returns that root, so overlay is
		// the container itself and GONE hides the whole overlay area.
		final View overlay = inflater.inflate(R.layout.fragment_dialog_interstitial_ad, overlayContainer);
		overlay.setVisibility(View.GONE);

		interstitialOverlay = overlay;

		final ViewGroup interstitialAd = (ViewGroup) overlay.findViewById(R.id.Ad);
		interstitialAd.removeAllViews();
		interstitialAd.addView(AdInstanceHolder.getInstance()
				.createInlineAd(this, adCallbacks));

		// OK only hides the overlay; onPageSelected can show it again on a later return to the
		// middle page.
		final Button okButton = (Button) overlay.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				interstitialOverlay.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Re-hides the bars, records the open volume id, dims the navigation bar and applies the
	 * page-transformer preference each time the activity comes forward, so a setting changed
	 * elsewhere takes effect on return.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onResume() {
		super.onResume();
		if (actionBar != null) {
			hideActionBar(actionBar);
		}

		// 閲覧中の作品IDを保存する
		Preferences.getInstance().writeLong(this.getString(R.string.pref_key_reading_volume_id), comicId);

		// Both branches set the same low-profile flag, so every API level from HONEYCOMB up gets
		// it.
		final int sdkInt = Build.VERSION.SDK_INT;
		final View view = getWindow().getDecorView();
		// ナビゲーションバーを目立たなくする
		if (Build.VERSION_CODES.HONEYCOMB <= sdkInt && sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= sdkInt) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}

		// ページめくりアニメーションの変更
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			final Preferences pref = Preferences.getInstance();
			final String curval = pref.getString(R.string.pref_key_page_transformer, "0");

			// Values 2 and 1 pick the two custom transformers; the default 0 or any other value
			// leaves the pager's current transformer in place.
			if (curval.equals("2")) {
				viewPager.setPageTransformer(true, new PageTransformerTwo());
			} else if (curval.equals("1")) {
				viewPager.setPageTransformer(true, new PageTransformerOne());
			}
		}

		showBannerAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page being read is stored, so the next open of this volume resumes there (onCreate).
		VolumeInfo.repository.updateLastPosition(comicId, currentPage);
	}

	/**
	 * enableTransition is a constant false, so every destroy applies the in_right/out_left
	 * transition override.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!enableTransition) {
			overridePendingTransition(R.anim.in_right, R.anim.out_left);
		}
	}


	// ======================== Options Menu ========================

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.page_viewer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any menu selection cancels a pending auto-hide so the bars stay up; nothing here reschedules
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		handler.removeCallbacks(hideControlsRunnable);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Camera and volume keys are consumed on both down and up, so the default handling such as a
	 * volume change never runs. Only the up event runs the mapped action, giving one page turn per
	 * press, and other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		// 音量ボタンのON/OFFが押された場合のみ、
		// 親クラスよりも優先して処理する。

		final String keyAction = keyActionMap.get(keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_UP) {
					handleKeyAction(keyAction);
				}
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// =============== OnPageChangeListener implements ===============

	@Override
	public void onPageScrolled(final int pos, final float offset, final int offsetPx) {
	}

	/**
	 * Only user drags change currentPage, and only the text updates here; the pager moves when the
	 * drag ends. Example: pageCount 10, direction 1, progress 2 gives currentPage 7, shown as page
	 * 3.
	 */
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (fromUser) {
			if (pageDirection != 1 && pageDirection != 3) {
				currentPage = progress;
			} else {
				currentPage = pageCount - progress - 1;
			}

			updatePageText();
		}
	}

	/**
	 * Cancels the auto-hide while dragging so the bars stay up.
	 */
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		handler.removeCallbacks(hideControlsRunnable);
	}

	/**
	 * Moves the pager to the dragged page, restarts the 2500 ms hide timer and updates the edge
	 * buttons here, because onPageSelected returns early for seek-driven moves.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		userSeeking = currentPage != viewPager.getCurrentItem(); // ユーザージェスチャーによる移動であることをセットするハック
		viewPager.setCurrentItem(currentPage, true);

		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 2500);

		updateNavigationButtons(currentPage);
	}

	/**
	 * Example: a 25-page volume shows the interstitial at index 12, while volumes under 10 pages
	 * never show it; this runs on every selection, so revisiting that index shows it again.
	 */
	@Override
	public void onPageSelected(final int pos) {
		// インタースティシャルを表示する
		final int count = pageAdapter.getPageCount();
		if (10 <= count && pos == (count / 2)) {
			if (interstitialOverlay != null) {
				interstitialOverlay.setVisibility(View.VISIBLE);
			}
		}

		currentPage = pos;
		updatePageText();

		// 読み進める方向の最終ページに到達したか
		final boolean reachedLastPage =
				((pageDirection == 1 && pos == 0) ||
				 (pageDirection == 3 && pos == 0) ||
				 (pageDirection == 2 && pos == pageCount - 1) ||
				 (pageDirection == 0 && pos == pageCount - 1));

		if (reachedLastPage) {
			// Reaching the reading end sets the comic state to 516 when bit 0x200 is clear in
			// volumeInfo as loaded in onCreate.
			if ((volumeInfo.mComicState & 0x200) == 0) {
				VolumeInfo.repository.setComicState(comicId, 516);
			}
		}

		// シークバー操作中のフラグをクリアし、ステータスバーは表示したままにする
		if (userSeeking) {
			userSeeking = false;
			return;
		}

		if (actionBar != null) {
			if (actionBar.isShowing()) {
				hideActionBar(actionBar);
			}
		}

		if (pageDirection != 1 && pageDirection != 3) {
			pageSeekBar.setProgress(currentPage);
		} else {
			// positionは最後の一枚を含まない(つまり、+1が位置)なので、+1はしない
			pageSeekBar.setProgress(pageCount - currentPage - 1);
		}

		updateNavigationButtons(pos);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	/**
	 * Hides the edge buttons on the adapter's last position and shows them elsewhere. On arrival
	 * there it shows the full-screen ad if one is held and the dialog if one was created, each at
	 * most once, since both fields are nulled after use.
	 */
	private void updateNavigationButtons(final int position) {
		// ジャンプセル表示
		if (pageAdapter.isLastPosition(position)) {
			findViewById(R.id.btn_to_left) .setVisibility(View.GONE);
			findViewById(R.id.btn_to_right).setVisibility(View.GONE);

			// Ad: Last page show full screen Ad
			if (adHandle != null) {
				adHandle.show();
				this.adHandle = null;
			}

			// 最終ページにてダイアログを表示してみる
			if (descriptionDialog != null) {
				descriptionDialog.show(getSupportFragmentManager(), "comic_description");
				descriptionDialog = null;
			}
		} else {
			findViewById(R.id.btn_to_left) .setVisibility(View.VISIBLE);
			findViewById(R.id.btn_to_right).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the two edge buttons are handled; their action strings come from preferences through
	 * keyActionMap.
	 */
	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.btn_to_left || id == R.id.btn_to_right) {
			handleKeyAction(keyActionMap.get(id));
		}
	}

	@Override
	public void onViewTap(final View view, final float x, final float y) {
		// A tap on a page shows or hides the bars.
		toggleControls();
	}

	/**
	 * Shows the bars with a footer slide and text fade and schedules the hide after 2500 ms, or
	 * hides them at once; does nothing without an action bar.
	 */
	@Override
	public final void toggleControls() {
		final ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar == null) {
			return;
		}

		if (actionBar.isShowing()) {
			hideActionBar(actionBar);
		} else if (!actionBar.isShowing()) {
			actionBar.show();
			footerView.setVisibility(View.VISIBLE);
			footerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_enter));
			seekThumbnailText.setVisibility(View.VISIBLE);
			seekThumbnailText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_medium));
			handler.postDelayed(hideControlsRunnable, 2500);
		}
	}

	/**
	 * Only "next" and "back" turn pages; null from an unmapped key, "none" and any other string do
	 * nothing.
	 */
	private void handleKeyAction(final String keyAction) {
		if (keyAction == null) {
			return;
		}

		if (!keyAction.equals("none")) {
			if (keyAction.equals("next")) {
				goNextPage();
			} else if (keyAction.equals("back")) {
				goPreviousPage();
			}
		}
	}

	/**
	 * In forward directions next means index + 1, capped at pageCount; in directions 1 and 3 it
	 * means index - 1, floored at 0. Example: direction 1 at index 5 moves to 4.
	 */
	private void goNextPage() {
		if (viewPager == null) {
			return;
		}

		final int currentItem = viewPager.getCurrentItem();
		int nextItem;
		if (pageDirection != 1 && pageDirection != 3) {
			nextItem = currentItem + 1;
			// update to maximum item
			if (pageCount <= nextItem) {
				nextItem = pageCount;
			}
		} else {
			nextItem = currentItem - 1;
			// update to minimum item
			if (nextItem < 0) {
				nextItem = 0;
			}
		}

		// 次のページ、または最後のページに移動する
		viewPager.setCurrentItem(nextItem, true);
	}

	/**
	 * Mirror of goNextPage: forward directions step to index - 1 floored at 0, while directions 1
	 * and 3 step to index + 1 capped at pageCount.
	 */
	private void goPreviousPage() {
		if (viewPager == null) {
			return;
		}

		final int currentItem = viewPager.getCurrentItem();
		int previousItem;
		if (pageDirection != 1 && pageDirection != 3) {
			previousItem = currentItem - 1;
			// update to minimum item
			if (previousItem < 0) {
				previousItem = 0;
			}
		} else {
			previousItem = currentItem + 1;
			// update to maximum item
			if (pageCount <= previousItem) {
				previousItem = pageCount;
			}
		}

		// 前のページ、または最初のページに移動する
		viewPager.setCurrentItem(previousItem, true);
	}

	/**
	 * Page ids keep the order returned by PageRecord.findPagesByComicId.
	 */
	private List<Long> loadPageIds() {
		final List<Long> pageIds = new ArrayList<>();

		// arrangement of Page collection for PageAdapter
		final List<PageRecord> list = PageRecord.findPagesByComicId(comicId);
		for (final PageRecord record : list) {
			pageIds.add(record.pageId);
		}
		return pageIds;
	}

	/**
	 * The early return keeps an already hidden bar from replaying the footer exit animation.
	 */
	private void hideActionBar(final ActionBar actionBar) {
		if (!actionBar.isShowing()) {
			return;
		}

		actionBar.hide();
		footerView.setVisibility(View.GONE);
		footerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_exit));
		seekThumbnailText.setVisibility(View.GONE);
	}

	/**
	 * Shows a 1-based page number in reading order. Example: with pageCount 10, direction 1 at
	 * currentPage 9 shows page 1, as does direction 0 at currentPage 0.
	 */
	private void updatePageText() {
		// ページ数のテキスト表示
		if (pageDirection != 1 && pageDirection != 3) {
			seekThumbnailText.setText(String.format(pageFormat, currentPage + 1, pageCount));
		} else {
			seekThumbnailText.setText(String.format(pageFormat, pageCount - currentPage, pageCount));
		}
	}

	/**
	 * Only makes the ad container visible; the ad view itself is added once in onCreate.
	 */
	private void showBannerAd() {
		// 広告コンテナを表示する
		final ViewGroup adcontainer = (ViewGroup) findViewById(R.id.container_ad);
		adcontainer.setVisibility(View.VISIBLE);
	}
}
