/*
 * Shows a grid of new comics in a tab, loading it only once the fragment both has a view and is
 * visible. onCreateView and onConfigurationChanged set needsLoad, setUserVisibleHint sets visible,
 * and each calls loadContent, which builds the list, fetches the first page through ComicApi and
 * records a screen view. Fetch callbacks store the response in the shared fields result and
 * comics, and the status listener then calls switchView. switchView toggles the progress bar, grid
 * and empty text on the UI thread, and populateList mixes ad items in with the comics.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.welbeno.scroll.EndlessScrollListener;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.Fragment.ComicTabBaseFragment;
import jp.evlaDex.RecyclerViewOption;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

/**
 * 新着画面を表示するためのフラグメントです。
 */
public class NewComicsFragment extends ComicTabBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private RecyclerViewOption comicsAdapter;
	/**
	 * Last page response; canLoadMore reads its next link, so a successful fetch must set it
	 * before the list is scrolled to its end.
	 */
	private ComicList result;
	/**
	 * Replaced by a first-page or refresh fetch, appended to by next-page fetches, and set to null
	 * when a first-page or refresh fetch fails.
	 */
	private List<Comic> comics;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * needsLoad and visible together gate loadContent: both must be true, and needsLoad is cleared
	 * there, so one view creation or configuration change leads to one load.
	 */
	private boolean needsLoad = false;
	private boolean visible = false;
	private ViewGroup container;
	/**
	 * Set only when the hosting activity implements CommandListener, otherwise null; it is handed
	 * to the adapter with every item list.
	 */
	private UriCommandHandler.CommandListener callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BaseComicActivity.getObjectGraph().inject(this);

		if (activity instanceof UriCommandHandler.CommandListener) {
			callback = (UriCommandHandler.CommandListener) activity;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the list for the new configuration, but only if the tab is visible now;
		// otherwise the rebuild waits for setUserVisibleHint.
		needsLoad = true;

		loadContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// An empty holder returned at once; setupList later swaps the inflated layout into it once
		// loading is allowed.
		this.container = new FrameLayout(getActivity());
		needsLoad = true;

		loadContent();

		return this.container;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		visible = isVisibleToUser;

		loadContent();
	}

	private void loadContent() {
		if (!needsLoad) {
			return;
		}
		if (!visible) {
			return;
		}

		// Cleared before setup so later visibility changes do not reload; only onCreateView or
		// onConfigurationChanged set it again.
		needsLoad = false;

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// setupList must run first because it creates comicsAdapter and swipeRefreshLayout, which
		// switchView and populateList use from the fetch callbacks.
		setupList(inflater);
		fetchComics(true);
		TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this),
				TrackingManager.ActionType.SCREEN, "");
	}

	private void fetchComics(boolean isInit) {
		ConditionalRunner runner = new ConditionalRunner(getActivity());
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				ComicList comicList = (ComicList) response;
				NewComicsFragment.this.result = comicList;
				NewComicsFragment.this.comics = comicList.comics;
			}

			@Override
			public void onError(Throwable e) {
				NewComicsFragment.this.comics = null;
			}
		};

		// hasData reports whether the callback left a comic list to show.
		AdStatusListener statusListener = new AdStatusListener() {
			@Override
			public boolean hasData() {
				return NewComicsFragment.this.comics != null;
			}

			@Override
			public void onLoaded() {
				switchView(VIEW_MODE_NORMAL);
			}

			@Override
			public void onFailed() {
				// Shows the empty text; switchView would also turn NORMAL into EMPTY when comics
				// is null or empty.
				switchView(VIEW_MODE_EMPTY);
			}
		};

		// If comics already holds items, as on a refresh, switchView keeps the grid visible
		// instead of the progress bar.
		switchView(VIEW_MODE_LOADING);
		new ComicApi(getActivity())
				.fetchNewComics(isInit, runner.executeWhen(resultCallback, statusListener));
	}

	@Override
	public final void onRefresh() {
		// Fetches again with isInit false; on success comics is replaced by the new list.
		fetchComics(false);
	}

	@Override
	public final void reloadContent() {
		// Does nothing until setupList has built the adapter.
		if (comicsAdapter != null && comicsAdapter.recyclerView != null) {
			comicsAdapter.recyclerView.smoothScrollToPosition(0);
		}
	}

	private void setupList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_new_comics, null);

		comicsAdapter = new RecyclerViewOption(getActivity(), adCallbacks,
				view.<RecyclerView>findViewById(R.id.grid_comics), 3);

		comicsAdapter.footerView = (ViewGroup) inflater
				.inflate(R.layout.fragment_common_list_footer, null);
		comicsAdapter.headerView = (ViewGroup) inflater
				.inflate(R.layout.margin_header_view, null);

		comicsAdapter.recyclerView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean canLoadMore() {
				// Returns false, so no request is made, when the last response has no next link or
				// its href is null; otherwise starts the next-page request and returns true.
				String url = null;
				if (result.links.link != null) {
					url = result.links.link.href;
				}
				if (url == null) {
					return false;
				}
				ConditionalRunner runner = new ConditionalRunner(getActivity());
				ResultCallback resultCallback = new ResultCallback() {
					@Override
					public void onSuccess(Object response) {
						ComicList comicList = (ComicList) response;
						// A page is appended only to a non-empty existing list, but result still
						// moves on to the new page, so its next link is used on the following
						// scroll.
						if (comics != null && comics.size() != 0) {
							for (Comic comic : comicList.comics) {
								comics.add(comic);
							}
						}
						result = comicList;
					}

					@Override
					public void onError(Throwable e) {
						Logger.logWarning("  next page fetch failed");
					}
				};

				AdStatusListener statusListener = new AdStatusListener() {
					@Override
					public boolean hasData() {
						return comics != null;
					}

					@Override
					public void onLoaded() {
						switchView(VIEW_MODE_NORMAL);
					}

					@Override
					public void onFailed() {
						// NORMAL keeps the comics already loaded, and shows EMPTY when there are none.
						switchView(VIEW_MODE_NORMAL);
					}
				};

				switchView(VIEW_MODE_LOADING);
				new ComicApi(getActivity())
						.fetchByUrl(url, runner.executeWhen(resultCallback, statusListener));

				return true;
			}

			@Override
			public void onScrollOffsetChanged(int offset) {
				// Swipe-to-refresh is enabled only while the reported offset is zero or more.
				swipeRefreshLayout.setEnabled(offset >= 0);
			}
		});

		// Removes any earlier layout so a rebuild leaves only one list in the container.
		container.removeAllViews();
		container.addView(view);

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);

		// After a configuration change this shows the comics already loaded at once; on the first
		// load comics is still null and populateList returns.
		populateList();
	}

	/**
	 * Requested view modes for switchView, which may override the request depending on whether
	 * comics holds items.
	 */
	private static final int VIEW_MODE_NORMAL = 0;
	private static final int VIEW_MODE_LOADING = 1;
	private static final int VIEW_MODE_EMPTY = 2;

	private void switchView(final int viewMode) {
		Logger.logInfo("+ switchViews(" + viewMode + ")");

		final Activity activity = getActivity();
		// Callbacks can arrive after the fragment has detached or while the activity is closing;
		// then nothing is changed.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = getView();
				// getView is null once the fragment's view is destroyed.
				if (view == null) {
					return;
				}

				// Any mode other than LOADING stops the pull-to-refresh spinner.
				if (viewMode != VIEW_MODE_LOADING) {
					swipeRefreshLayout.setRefreshing(false);
				}

				int mode = viewMode;
				// NORMAL with no comics becomes EMPTY, and LOADING with comics becomes NORMAL, so
				// a refresh keeps the grid visible.
				if (viewMode == VIEW_MODE_NORMAL && (comics == null || comics.isEmpty())) {
					Logger.logWarning("  data is empty...");
					mode = VIEW_MODE_EMPTY;
				}
				if (viewMode == VIEW_MODE_LOADING && comics != null && !comics.isEmpty()) {
					Logger.logWarning("  view mode is normal");
					mode = VIEW_MODE_NORMAL;
				}

				View progressBar = view.findViewById(R.id.progress_bar);
				View gridComics = view.findViewById(R.id.grid_comics);
				View emptyText = view.findViewById(R.id.text_empty);

				switch (mode) {
					case VIEW_MODE_NORMAL:
						populateList();
						gridComics.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
						break;
					case VIEW_MODE_LOADING:
						gridComics.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);
						break;
					case VIEW_MODE_EMPTY:
						gridComics.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		});
	}

	private void populateList() {
		if (comics == null || comics.isEmpty()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new list is built so inserting ads leaves comics unchanged.
				final List<ListableItem> newComicsItems = new ArrayList<ListableItem>();

				for (Comic comic : comics) {
					newComicsItems.add(comic);
				}

				final String adInterval =
						getActivity().getString(R.string.new_native_adg_interval);
				// The interval comes from a string resource and must parse as an integer, or
				// parseInt throws NumberFormatException.
				int startIndex = Integer.parseInt(adInterval);

				// Insert an ad after every adInterval comics, then one at the top of the list
				for (int i = startIndex; i < newComicsItems.size();
					 i = i + Integer.valueOf(adInterval) + 1) {
					// The loop checks against the growing size. With interval 4 and 10 comics, ads
					// go in at 4 and 9, giving comics 0 to 3, an ad, comics 4 to 7, an ad, then
					// comics 8 and 9; the next index, 14, is past the 12 items.
					newComicsItems.add(i, AdInstanceHolder.getInstance().createListItem(
							NewComicsFragment.this, adCallbacks));
				}

				// Inserted last at index 0, so it moves every other item down by one without
				// changing the spacing of the interval ads.
				newComicsItems.add(0, AdInstanceHolder.getInstance().createHeaderItem(
						NewComicsFragment.this, adCallbacks));

				comicsAdapter.setItems(newComicsItems, callback);
			}
		});
	}
}
