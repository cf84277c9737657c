/*
 * Ranking tab: a main grid whose header holds three sort buttons and a small grid of the top
 * ranks, filled from one of two comic lists and extended page by page. onCreateView and
 * configuration changes only mark a load as pending; loadIfVisible builds the layout and fetches
 * once the tab is also visible. loadPage maps page type 1 to the popular list, 2 to new comics and
 * 3 to the next page. Each fetch stores comics and response in shared fields. Its onLoaded then
 * sorts or filters by the stored label, splits the ranks between the two grids, inserts ads and
 * switches views.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.welbeno.scroll.EndlessScrollListener;
import jp.co.raltato.comic.util.DisplayUtil;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.UriCommandHandler.CommandListener;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ApiUrls;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.Fragment.ComicTabBaseFragment;
import jp.evlaDex.RecyclerViewOption;

/**
 * ランキングタブ
 */
public class ComicRankingFragment extends ComicTabBaseFragment {

	/**
	 * Preference key holding the selected entry of sortLabels. Every load and button update reads
	 * it, with sortLabels[0] as the default.
	 */
	private final int sortTypeKey = R.string.pref_key_sort_type_selected_ranking;
	private String[] sortLabels = null;
	/**
	 * Page type for each sort button, indexed like sortButtonIds and sortLabels. The first and
	 * third labels load the popular list (1); the second loads new comics (2).
	 */
	private final int[] sortPageTypes = { 1, 2, 1 };
	/**
	 * Genre ids read in onAttach. With the third sort label, only comics whose genreId appears
	 * here are kept.
	 */
	private int[] genreIds = null;
	/** 統合リスト */
	RecyclerViewOption mainGridAdapter;
	/** 上位リスト(ヘッダ内) */
	RecyclerViewOption highGridAdapter;
	/**
	 * Filled in setupSortButtons in the order of sortButtonIds, so index i here, in sortLabels and
	 * in sortPageTypes all describe one button.
	 */
	private Button[] sortButtons;
	private final int[] sortButtonIds = { R.id.btn_sort_pattern_total, R.id.btn_sort_pattern_new, R.id.btn_sort_pattern_love };
	/**
	 * Set only when the host activity implements CommandListener. Otherwise it stays null and is
	 * still passed to both adapters' setItems.
	 */
	CommandListener activityCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The resource arrays are read before any view exists because loadIfVisible, the sort
		// buttons and every onLoaded index into them.
		sortLabels = getResources().getStringArray(R.array.sort_pattern_ranking);
		genreIds = getResources().getIntArray(R.array.sort_pattern_ranking_tab3_genre);
		BaseComicActivity.getObjectGraph().inject(this);
		if (activity instanceof CommandListener) {
			activityCallback = (CommandListener) activity;
		}
	}

	/**
	 * needsLoad and userVisible together gate loadIfVisible. Content is built only when both are
	 * true, and needsLoad is cleared as soon as a build starts.
	 */
	private boolean needsLoad = false;
	private boolean userVisible = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// grid_comics 配下の再生成
		needsLoad = true;
		// Marking a load as pending makes the next visible moment inflate the ranking layout again
		// for the new configuration and fetch again, replacing the child of container.
		loadIfVisible();
	}

	/**
	 * The fragment's root FrameLayout. inflateRankingView replaces its single child, so the root
	 * returned by onCreateView stays the same across rebuilds.
	 */
	private ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = new FrameLayout(getActivity());
		// 初回描画
		needsLoad = true;
		// If the tab is not yet visible this does nothing, and the load waits for
		// setUserVisibleHint(true).
		loadIfVisible();
		return this.container;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		// Becoming visible runs any pending load; becoming hidden only records the flag.
		loadIfVisible();
	}

	private void loadIfVisible() {
		// 状態の取り回しでコンテンツロードがおきる
		if (needsLoad && userVisible) {
			// Cleared first, so later visibility changes do not rebuild again until onCreateView
			// or a configuration change sets it.
			needsLoad = false;
			final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// ランキングテーブル生成
			inflateRankingView(inflater);
			// Must follow the inflate: the fetch uses refreshLayout and the adapters that
			// inflateRankingView creates. The stored sort picks the list, as on a refresh.
			final String currentLabel = Preferences.getInstance().getString(sortTypeKey, sortLabels[0]);
			// Example: a stored second label gives sortPageTypes[1], which is 2 and leads to
			// fetchNewComicsRanking. Any other label, including the default first one, gives 1.
			loadPage(currentLabel.equals(sortLabels[1]) ? sortPageTypes[1] : 1);
		}
	}

	/**
	 * Loads the popular list in full. Both comics and response are replaced, so paging starts over
	 * from this response's link.
	 */
	private void fetchRankingWithCache() {
		final ConditionalRunner loader = new ConditionalRunner(getActivity());

		ResultCallback callback = new ResultCallback() {

			@Override
			public final void onSuccess(Object result) {
				// Response保持
				final ComicList jsonList = (ComicList) result;
				// The response is kept so that fetchNextPage can follow response.links.link.href
				// later.
				response = jsonList;
				comics = response.comics;
			}

			@Override
			public final void onError(Throwable error) {
				// After an error comics is null, so hasData below reports no data.
				comics = null;
			}
		};

		// hasData reports whether comics is set, onLoaded renders the list, and onFailed hides the
		// grid and shows the empty text.
		AdStatusListener adStatusListener = new AdStatusListener() {

			@Override
			public final boolean hasData() {
				return comics != null;
			}

			@Override
			public final void onLoaded() {
				final Activity activity = getActivity();
				if (activity != null) {
					List<Comic> items = comics;
					// The stored label picks the order: the first label sorts by weekly downloads,
					// the second by daily downloads, and the third by weekly downloads followed by
					// the genre filter.
					String currentLabel = Preferences.getInstance().getString(sortTypeKey, sortLabels[0]);
					if (currentLabel.equals(sortLabels[0])) {
						Comic.Companion.sortByWeeklyDownload(items);
					}
					if (currentLabel.equals(sortLabels[1])) {
						Comic.Companion.sortByDailyDownload(items);
					}
					if (currentLabel.equals(sortLabels[2])) {
						Comic.Companion.sortByWeeklyDownload(items);
						// genreIdで選別
						List<Comic> filteredItems = new ArrayList<Comic>();
						int start = 0;
						// Comics stay in weekly order and are added once for each matching entry
						// in genreIds, so a genre id listed twice would add the comic twice.
						for (; start < items.size(); ++start) {
							Comic comic = items.get(start);
							for (int i = 0; i < genreIds.length; ++i) {
								if (genreIds[i] == comic.genreId) {
									filteredItems.add(comic);
								}
							}
						}
						items = filteredItems;
					}

					// An empty result, for example when no comic matches the genres, leaves the
					// adapters' current items unchanged; the views below still switch to the grid.
					if (items != null && !items.isEmpty()) {
						final List<Comic> listData = items;
						// The adapter update runs on the UI thread, and the activity is looked up
						// again there because the fragment may have detached after the post.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final Activity activity = getActivity();
								if (activity == null) {
									return;
								}
								final List<ListableItem> subList = new ArrayList<ListableItem>();
								final List<ListableItem> mainList = new ArrayList<ListableItem>();
								// Number of columns in the top-ranked header grid; that many
								// leading comics go into subList.
								final int highColumnCount = DisplayUtil.getGridColumnCount(activity, 7);
								// 要素分離
								int rank = 0;
								for (Comic comic : listData) {
									// Worked example with 3 high columns: comics 1 to 3 get
									// rankings 1 to 3 and type 7 in subList. Comics 4 to 9 keep
									// rankings 4 to 9 with type 3 in mainList. From the tenth on,
									// ranking is -1.
									comic.ranking = ++rank <= 9 ? rank : -1;
									if (rank <= highColumnCount) {
										comic.type = 7;
										subList.add(comic);
									} else {
										comic.type = 3;
										mainList.add(comic);
									}
								}
								// 広告の登録
								// 固定位置広告
								final int gridMainAdInt = Integer.parseInt(activity.getString(R.string.ranking_native_adg_interval));
								// 初期広告位置を設定する
								int index = gridMainAdInt;
								// Each divider ad goes after gridMainAdInt entries. With an
								// interval of 4 and 10 comics, ads are inserted at 4 (size 11),
								// then at 9 (size 12); 14 is then past the end and the loop stops.
								for (; index < mainList.size();) {
									// 要素の途中で追加する形
									mainList.add(index, AdInstanceHolder.getInstance().createDividerItem(ComicRankingFragment.this, adCallbacks));
									index += gridMainAdInt + 1;
								}
								// バナー位置広告
								final int gridBannerAdInt = highColumnCount == 2 ? 15 : 20;
								// Ranking ads are inserted after the dividers, so their positions
								// count the dividers too. Example: with 2 high columns they go at
								// 15, 31, 47 and so on; otherwise the step is 20.
								for (index = gridBannerAdInt; index < mainList.size();) {
									mainList.add(index, AdInstanceHolder.getInstance().createRankingItem(ComicRankingFragment.this, adCallbacks));
									index += gridBannerAdInt + 1;
								}
								// ヘッダ広告追加
								subList.add(0, AdInstanceHolder.getInstance().createCouponItem(ComicRankingFragment.this, adCallbacks));
								// The coupon ad was just placed at the front of subList, ahead of
								// the top-ranked comics, before both adapters receive their lists.
								mainGridAdapter.setItems(mainList, activityCallback);
								highGridAdapter.setItems(subList, activityCallback);
							}
						});
					}
				}
				// The refresh indicator stops whether or not items were rendered; the grid then
				// replaces the progress bar and the empty text.
				refreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final View view = getView();
							if (view != null) {
								view.findViewById(R.id.grid_comics).setVisibility(View.VISIBLE);
								view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								view.findViewById(R.id.text_empty).setVisibility(View.GONE);
							}
						}
					});
				}
			}

			@Override
			public final void onFailed() {
				// On failure the grid is hidden and the empty text shown, even if earlier data was
				// on screen.
				refreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final View view = getView();
							if (view != null) {
								view.findViewById(R.id.grid_comics).setVisibility(View.GONE);
								view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								view.findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		};

		// showLoading uses refreshLayout, so this fetch can run only after inflateRankingView.
		showLoading();
		final ComicApi api = new ComicApi(getActivity());
		// The request receives the callback that executeWhen returns for this callback and status
		// listener, not the raw callback.
		callback = loader.executeWhen(callback, adStatusListener);
		api.request(new ComicList(), callback, true, ApiUrls.INSTANCE.getPopularComicsUrl());
	}

	/**
	 * Loads the new-comics list. Every call reaches here with the second label stored, and
	 * canLoadMore never pages this list.
	 */
	private void fetchNewComicsRanking() {
		final ConditionalRunner loader = new ConditionalRunner(getActivity());

		ResultCallback callback = new ResultCallback() {

			@Override
			public final void onSuccess(Object result) {
				// Response保持
				final ComicList jsonList = (ComicList) result;
				comics = jsonList.comics;
				// The response is kept as in the popular fetch, but paging is off for this label,
				// so its link is not followed.
				response = jsonList;
			}

			@Override
			public final void onError(Throwable error) {
				comics = null;
			}
		};

		AdStatusListener adStatusListener = new AdStatusListener() {

			@Override
			public final boolean hasData() {
				return comics != null;
			}

			@Override
			public final void onLoaded() {
				final Activity activity = getActivity();
				if (activity != null) {
					// Same sort, split and ad layout as in fetchRankingWithCache; because the
					// second label is stored, the daily sort applies.
					List<Comic> items = comics;
					String currentLabel = Preferences.getInstance().getString(sortTypeKey, sortLabels[0]);
					if (currentLabel.equals(sortLabels[0])) {
						Comic.Companion.sortByWeeklyDownload(items);
					}
					if (currentLabel.equals(sortLabels[1])) {
						Comic.Companion.sortByDailyDownload(items);
					}
					if (currentLabel.equals(sortLabels[2])) {
						Comic.Companion.sortByWeeklyDownload(items);
						// genreIdで選別
						List<Comic> filteredItems = new ArrayList<Comic>();
						int start = 0;
						for (; start < items.size(); ++start) {
							Comic comic = items.get(start);
							for (int i = 0; i < genreIds.length; ++i) {
								if (genreIds[i] == comic.genreId) {
									filteredItems.add(comic);
								}
							}
						}
						items = filteredItems;
					}

					if (items != null && !items.isEmpty()) {
						final List<Comic> listData = items;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final Activity activity = getActivity();
								if (activity == null) {
									return;
								}
								final List<ListableItem> subList = new ArrayList<ListableItem>();
								final List<ListableItem> mainList = new ArrayList<ListableItem>();
								final int highColumnCount = DisplayUtil.getGridColumnCount(activity, 7);
								// 要素分離
								int rank = 0;
								for (Comic comic : listData) {
									comic.ranking = ++rank <= 9 ? rank : -1;
									if (rank <= highColumnCount) {
										comic.type = 7;
										subList.add(comic);
									} else {
										comic.type = 3;
										mainList.add(comic);
									}
								}
								// 広告の登録
								// 固定位置広告
								final int gridMainAdInt = Integer.parseInt(activity.getString(R.string.ranking_native_adg_interval));
								// 初期広告位置を設定する
								int index = gridMainAdInt;
								for (; index < mainList.size();) {
									// 要素の途中で追加する形
									mainList.add(index, AdInstanceHolder.getInstance().createDividerItem(ComicRankingFragment.this, adCallbacks));
									index += gridMainAdInt + 1;
								}
								// バナー位置広告
								final int gridBannerAdInt = highColumnCount == 2 ? 15 : 20;
								for (index = gridBannerAdInt; index < mainList.size();) {
									mainList.add(index, AdInstanceHolder.getInstance().createRankingItem(ComicRankingFragment.this, adCallbacks));
									index += gridBannerAdInt + 1;
								}
								// ヘッダ広告追加
								subList.add(0, AdInstanceHolder.getInstance().createCouponItem(ComicRankingFragment.this, adCallbacks));
								mainGridAdapter.setItems(mainList, activityCallback);
								highGridAdapter.setItems(subList, activityCallback);
							}
						});
					}
				}
				// Same ending as the popular fetch: stop the indicator, then show the grid.
				refreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final View view = getView();
							if (view != null) {
								view.findViewById(R.id.grid_comics).setVisibility(View.VISIBLE);
								view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								view.findViewById(R.id.text_empty).setVisibility(View.GONE);
							}
						}
					});
				}
			}

			@Override
			public final void onFailed() {
				// A failed new-comics load hides the grid and shows the empty text.
				refreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final View view = getView();
							if (view != null) {
								view.findViewById(R.id.grid_comics).setVisibility(View.GONE);
								view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								view.findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		};

		// The progress bar replaces the grid before the request starts.
		showLoading();
		final ComicApi api = new ComicApi(getActivity());
		callback = loader.executeWhen(callback, adStatusListener);
		api.fetchNewComics(false, callback);
	}

	/**
	 * Shared by all three fetches. comics is the list that onLoaded renders and response supplies
	 * the next-page link; a full load replaces both, and fetchNextPage extends or advances them.
	 */
	protected List<Comic> comics;
	protected ComicList response;
	/**
	 * Created in setupAdapters and reset by updateSortButtons whenever the sort changes.
	 */
	private EndlessScrollListener scrollListener;

	/**
	 * Loads the page behind the last response's link. With no response, no links or no link, it
	 * returns without a request, which ends paging.
	 */
	private void fetchNextPage() {
		if (response == null) {
			return;
		}
		if (response.links == null) {
			return;
		}
		if (response.links.link == null) {
			return;
		}
		String url = response.links.link.href;

		final ConditionalRunner loader = new ConditionalRunner(getActivity());
		ResultCallback callback = new ResultCallback() {

			@Override
			public final void onSuccess(Object result) {
				// Response保持
				final ComicList jsonList = (ComicList) result;
				// New comics are appended only to a non-empty list. Either way response advances,
				// so the next call follows the new page's link.
				if (comics != null && comics.size() != 0) {
					for (Comic comic : jsonList.comics) {
						comics.add(comic);
					}
				}
				response = jsonList;
			}

			@Override
			public final void onError(Throwable error) {
				// 取得済みのリストはそのまま保持する
			}
		};

		AdStatusListener adStatusListener = new AdStatusListener() {

			@Override
			public final boolean hasData() {
				return comics != null;
			}

			@Override
			public final void onLoaded() {
				final Activity activity = getActivity();
				if (activity != null) {
					// The whole accumulated list is sorted and rendered again, so ranks and ad
					// positions are recomputed across all pages, not just the new one.
					List<Comic> items = comics;
					String currentLabel = Preferences.getInstance().getString(sortTypeKey, sortLabels[0]);
					if (currentLabel.equals(sortLabels[0])) {
						Comic.Companion.sortByWeeklyDownload(items);
					}
					if (currentLabel.equals(sortLabels[1])) {
						Comic.Companion.sortByDailyDownload(items);
					}
					if (currentLabel.equals(sortLabels[2])) {
						Comic.Companion.sortByWeeklyDownload(items);
						// genreIdで選別
						List<Comic> filteredItems = new ArrayList<Comic>();
						int start = 0;
						for (; start < items.size(); ++start) {
							Comic comic = items.get(start);
							for (int i = 0; i < genreIds.length; ++i) {
								if (genreIds[i] == comic.genreId) {
									filteredItems.add(comic);
								}
							}
						}
						items = filteredItems;
					}

					if (items != null && !items.isEmpty()) {
						final List<Comic> listData = items;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final Activity activity = getActivity();
								if (activity == null) {
									return;
								}
								final List<ListableItem> subList = new ArrayList<ListableItem>();
								final List<ListableItem> mainList = new ArrayList<ListableItem>();
								final int highColumnCount = DisplayUtil.getGridColumnCount(activity, 7);
								// 要素分離
								int rank = 0;
								for (Comic comic : listData) {
									comic.ranking = ++rank <= 9 ? rank : -1;
									if (rank <= highColumnCount) {
										comic.type = 7;
										subList.add(comic);
									} else {
										comic.type = 3;
										mainList.add(comic);
									}
								}
								// 広告の登録
								// 固定位置広告
								final int gridMainAdInt = Integer.parseInt(activity.getString(R.string.ranking_native_adg_interval));
								// 初期広告位置を設定する
								int index = gridMainAdInt;
								for (; index < mainList.size();) {
									// 要素の途中で追加する形
									mainList.add(index, AdInstanceHolder.getInstance().createDividerItem(ComicRankingFragment.this, adCallbacks));
									index += gridMainAdInt + 1;
								}
								// バナー位置広告
								final int gridBannerAdInt = highColumnCount == 2 ? 15 : 20;
								for (index = gridBannerAdInt; index < mainList.size();) {
									mainList.add(index, AdInstanceHolder.getInstance().createRankingItem(ComicRankingFragment.this, adCallbacks));
									index += gridBannerAdInt + 1;
								}
								// ヘッダ広告追加
								subList.add(0, AdInstanceHolder.getInstance().createCouponItem(ComicRankingFragment.this, adCallbacks));
								mainGridAdapter.setItems(mainList, activityCallback);
								highGridAdapter.setItems(subList, activityCallback);
							}
						});
					}
				}
				// The indicator stops and the grid is shown after each page, as after a full load.
				refreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final View view = getView();
							if (view != null) {
								view.findViewById(R.id.grid_comics).setVisibility(View.VISIBLE);
								view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								view.findViewById(R.id.text_empty).setVisibility(View.GONE);
							}
						}
					});
				}
			}

			@Override
			public final void onFailed() {
				refreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final View view = getView();
							// 取得済みのリストがあればグリッドを残す
							if (view != null && (comics == null || comics.isEmpty())) {
								view.findViewById(R.id.grid_comics).setVisibility(View.GONE);
								view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								view.findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		};

		// No showLoading here, so the grid stays on screen while the next page loads.
		final ComicApi api = new ComicApi(getActivity());
		callback = loader.executeWhen(callback, adStatusListener);
		api.fetchByUrl(url, callback);
	}

	/**
	 * Stops the pull indicator and shows only the progress bar. The view change is posted to the
	 * UI thread and skipped when the fragment has no view.
	 */
	private void showLoading() {
		refreshLayout.setRefreshing(false);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final View view = getView();
					if (view != null) {
						view.findViewById(R.id.grid_comics).setVisibility(View.GONE);
						view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
						view.findViewById(R.id.text_empty).setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Scrolls the main grid back to its first row; does nothing before the adapter and its
	 * RecyclerView exist.
	 */
	@Override
	public final void reloadContent() {
		if (mainGridAdapter != null && mainGridAdapter.recyclerView != null) {
			mainGridAdapter.recyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Builds a fresh ranking layout. The order matters: setupAdapters creates scrollListener and
	 * the header, setupRefresh sets refreshLayout, and setupSortButtons needs both the header and
	 * scrollListener.
	 */
	private void inflateRankingView(LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.fragment_comic_ranking, null);
		setupAdapters(view, inflater);
		setupRefresh(view);
		setupSortButtons();
		// The previous child is removed only now, so the container always ends up holding just the
		// new layout.
		container.removeAllViews();
		container.addView(view);
	}

	/**
	 * Creates the main grid adapter with its header and footer, and the endless scroll listener
	 * that controls refresh and paging.
	 */
	private void setupAdapters(final View view, LayoutInflater inflater) {
		scrollListener = new EndlessScrollListener() {

			@Override
			public void onScrollOffsetChanged(int offset) {
				// Pull-to-refresh is enabled only while the reported offset is not negative.
				refreshLayout.setEnabled(offset >= 0);
			}

			@Override
			public boolean canLoadMore() {
				// With the second label stored, it returns false and loads nothing. Otherwise it
				// starts fetchNextPage through loadPage(3) and returns true.
				if (Preferences.getInstance().getString(sortTypeKey, sortLabels[0]).equals(sortLabels[1])) {
					return false;
				}
				loadPage(3);
				return true;
			}
		};
		// The 3 here and the 7 given to highGridAdapter match the type values that onLoaded gives
		// to main-list and header comics.
		mainGridAdapter = new RecyclerViewOption(getActivity(), adCallbacks, (RecyclerView) view.findViewById(R.id.grid_comics), 3);
		mainGridAdapter.headerView = (ViewGroup) inflater.inflate(R.layout.fragment_comic_ranking_header, null);
		mainGridAdapter.footerView = (ViewGroup) inflater.inflate(R.layout.fragment_common_list_footer, null);
		mainGridAdapter.recyclerView.setOnScrollListener(scrollListener);
	}

	private void setupRefresh(View view) {
		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull reloads the full list for the stored label, using the same label-to-page
				// mapping as loadIfVisible.
				final String currentLabel = Preferences.getInstance().getString(sortTypeKey, sortLabels[0]);
				loadPage(currentLabel.equals(sortLabels[1]) ? sortPageTypes[1] : 1);
			}
		};
		// 更新シーケンス
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		// refreshLayout is replaced on every rebuild, so later fetch callbacks act on the current
		// layout.
		refreshLayout.setOnRefreshListener(listener);
	}

	private SwipeRefreshLayout refreshLayout;

	private void setupSortButtons() {
		final ViewGroup headerView = mainGridAdapter.headerView;
		// The header grid sits inside the main adapter's header view, so this must run after
		// setupAdapters.
		highGridAdapter = new RecyclerViewOption(getActivity(), adCallbacks, (RecyclerView) headerView.findViewById(R.id.grid_comic_ranking_high), 7);

		// ソートボタン成型
		sortButtons = new Button[sortButtonIds.length];
		for (int i = 0; i < sortButtonIds.length; ++i) {
			Button button = (Button) headerView.findViewById(sortButtonIds[i]);
			sortButtons[i] = button;
			// Copied into a final local so that each listener keeps its own button index.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label is stored before loading because onLoaded reads it back to choose
					// the sort and the filter.
					Preferences.getInstance().putString2(sortTypeKey, sortLabels[index]);
					updateSortButtons();
					// Example: the third button stores sortLabels[2] and loads page type 1, the
					// popular list, which onLoaded then filters by genre.
					loadPage(sortPageTypes[index]);
				}
			});
		}
		updateSortButtons();
	}

	private void updateSortButtons() {
		// Resetting the endless listener lets paging start over for the newly chosen list.
		scrollListener.reset();
		final String currentLabel = Preferences.getInstance().getString(sortTypeKey, sortLabels[0]);
		for (int i = 0; i < sortButtons.length; ++i) {
			final Button button = sortButtons[i];
			// A button is selected only when its label equals the stored one.
			final boolean isSelected = sortLabels[i].equals(currentLabel);
			button.setSelected(isSelected);
			button.setText(String.format(getString(R.string.sort_singular_format), sortLabels[i]));
		}
	}

	/**
	 * Central dispatch for every load; page types other than 1, 2 and 3 do nothing.
	 */
	private void loadPage(int pageType) {
		switch (pageType) {
			case 1:
				fetchRankingWithCache();
				break;
			case 2:
				fetchNewComicsRanking();
				break;
			case 3:
				fetchNextPage();
				break;
			default:
				break;
		}
	}
}
