/*
 * Shows a pull-to-refresh list of genres as a tab whose load is deferred until the tab both has a
 * view and is visible. onCreateView and onConfigurationChanged set pendingLoad, setUserVisibleHint
 * sets visibleToUser, and loadIfReady runs once both hold. It inflates the layout, then
 * fetchGenres starts a ComicApi request. A callback stores the result in genres, and a status
 * listener picks the view mode. switchViews runs on the UI thread, adjusts that mode to the data,
 * and calls bindAdapter to fill the RecyclerView.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.adapters.GenreListAdapter;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.UriCommandHandler.CommandListener;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.GenreItem;
import jp.evlaDex.Api.JsonUtil.GenreList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.Fragment.ComicTabBaseFragment;

public class GenresListFragment extends ComicTabBaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set whenever a fresh view or a configuration change needs loading, and cleared by
     * loadIfReady so each request inflates and fetches only once.
     */
    private boolean pendingLoad = false;
    private boolean visibleToUser = false;
    /**
     * Latest genres from the API, null before the first success and after an error; bindAdapter,
     * switchViews and hasData all read it.
     */
    private List<GenreItem> genres;
    private ViewGroup container;
    /**
     * Stays null unless the host activity implements CommandListener, and is handed to the adapter
     * as is.
     */
    private CommandListener listener;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView genreList;
    private GenreListAdapter adapter;
    private GenreListAdapter.ItemArrayAdapter adapterData;
    private ViewGroup headerView;
    private ViewGroup footerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseComicActivity.getObjectGraph().inject(this);
        if (activity instanceof CommandListener)
            this.listener = (CommandListener) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds views and refetches after a configuration change, but only once the tab is
        // visible.
        pendingLoad = true;
        loadIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty frame; the real layout is added later by inflateViews, so a hidden tab
        // neither inflates nor fetches.
        this.container = new FrameLayout(this.getActivity());
        pendingLoad = true;
        loadIfReady();
        return this.container;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;

        loadIfReady();
    }

    private void loadIfReady() {
        // Both flags are needed: a view created while hidden waits for setUserVisibleHint(true),
        // and a visible hint arriving before onCreateView finds pendingLoad false and does
        // nothing.
        if (pendingLoad && visibleToUser) {
            pendingLoad = false;

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Views must exist before fetching, because switchViews uses refreshLayout and the
            // grid.
            inflateViews(inflater);

            fetchGenres(true);
        }
    }

    private void fetchGenres(boolean resetPageIndex) {
        ConditionalRunner runner = new ConditionalRunner(getActivity());

        ResultCallback<GenreList> callback = new ResultCallback<GenreList>() {
            @Override
            public void onSuccess(GenreList result) {
                GenresListFragment.this.genres = result.genres;
            }

            @Override
            public void onError(Throwable ex) {
                GenresListFragment.this.genres = null;
            }
        };

        AdStatusListener listener = new AdStatusListener() {
            @Override
            public void onLoaded() {
                // Requests normal mode; switchViews turns it into empty mode when genres is null
                // or empty.
                switchViews(_VIEW_MODE_NORMAL);
            }

            @Override
            public void onFailed() {
                switchViews(_VIEW_MODE_EMPTY);
            }

            @Override
            public boolean hasData() {
                // Reports data only after a successful callback, since onError resets genres to
                // null.
                return GenresListFragment.this.genres != null;
            }
        };

        // On a pull-to-refresh with genres already loaded, switchViews keeps normal mode, so the
        // list stays visible while reloading.
        switchViews(_VIEW_MODE_LOADING);

        ComicApi api = new ComicApi(this.getActivity());
        // resetPageIndex is true for the first load and false from onRefresh.
        api.fetchGenres(resetPageIndex, runner.executeWhen(callback, listener));
    }

    private void inflateViews(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_genre_list, null);

        genreList = (RecyclerView) view.findViewById(R.id.grid_genre_list);
        genreList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Clearing first makes a re-inflation after a configuration change replace the old layout
        // instead of stacking a second one.
        this.container.removeAllViews();
        this.container.addView(view);

        footerView = (ViewGroup) inflater.inflate(R.layout.fragment_common_list_footer, null);
        headerView = (ViewGroup) inflater.inflate(R.layout.margin_header_view, null);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        // On a first load genres is still null and this returns early; after re-inflation it binds
        // the existing data to the new list.
        bindAdapter();

        genreList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first child's top goes negative once its row is partly scrolled off, and
                // stays 0 for an empty list.
                int firstVisibleItemTop = 0;

                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    firstVisibleItemTop = recyclerView.getChildAt(0).getTop();
                }

                int topRowVerticalPosition =
                        (recyclerView == null) ? 0 : firstVisibleItemTop;

                // pull-to-refresh only while the list is scrolled to the top
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    private void bindAdapter() {

        // With no data the current adapter, if any, is left untouched.
        if (genres == null || genres.isEmpty())
            return;

        final Activity activity = getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Genres with no comics are dropped, e.g. 5 genres of which 2 are empty give 3
                // rows.
                List<GenreItem> items = new ArrayList<>();
                for (GenreItem item : genres) {
                    if (item.comics.size() > 0)
                        items.add(item);

                }
                // A new RecyclerView, such as one from inflateViews, gets a new adapter; otherwise
                // the item list is swapped in and the adapter notified.
                if (genreList.getAdapter() == null) {
                    adapterData = new GenreListAdapter.ItemArrayAdapter(activity, items);
                    adapter = new GenreListAdapter(adapterData);
                    adapter.setFooterView(footerView);
                    adapter.setHeaderView(headerView);
                    adapter.listener = listener;
                    genreList.setAdapter(adapter);

                } else {
                    adapterData.items = items;
                    adapter.setHeaderView(headerView);
                    adapter.setFooterView(footerView);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private static final int _VIEW_MODE_NORMAL = 0;
    private static final int _VIEW_MODE_LOADING = 1;
    private static final int _VIEW_MODE_EMPTY = 2;
    private void switchViews(final int state) {
        Logger.logInfo("+ switchViews(" + state + ")");

        Activity activity = getActivity();
        // Nothing is switched once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                // After the view has been destroyed, getView returns null and the update is
                // dropped.
                if (view == null) return;
                // The refresh spinner keeps spinning only in loading mode.
                if (state != _VIEW_MODE_LOADING)
                    refreshLayout.setRefreshing(false);

                int mode = state;

                // Example: onLoaded asks for normal mode, but the request failed so genres is
                // null, and the empty mode is shown instead.
                if (state == _VIEW_MODE_NORMAL) {
                    if (genres == null || genres.isEmpty()) {
                        Logger.logWarning("  data is empty...");
                        mode = _VIEW_MODE_EMPTY;
                    }
                }

                if (state == _VIEW_MODE_LOADING) {
                    if (genres != null && !genres.isEmpty()) {
                        Logger.logWarning("  view mode is normal");
                        mode = _VIEW_MODE_NORMAL;
                    }
                }

                View gridView;

                gridView = view.findViewById(R.id.grid_genre_list);

                // Both loading and empty modes just hide the list; only normal mode binds and
                // shows it.
                switch (mode) {
                    case _VIEW_MODE_NORMAL:
                        bindAdapter();
                        gridView.setVisibility(View.VISIBLE);
                        break;
                    case _VIEW_MODE_LOADING:
                        gridView.setVisibility(View.GONE);
                        break;
                    case _VIEW_MODE_EMPTY:
                        gridView.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void reloadContent() {

        // Only scrolls back to the top; no data is refetched.
        if (genreList != null)
            genreList.smoothScrollToPosition(0);
    }

    @Override
    public void onRefresh() {
        fetchGenres(false);
    }
}
