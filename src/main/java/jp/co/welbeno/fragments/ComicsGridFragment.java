/*
 * Shows comics in a three-column grid with a margin header, a footer, pull-to-refresh and
 * next-page loading on scroll. comics is read and extended here but never assigned, so it arrives
 * through the public field, and response holds the last page and its next-page link. There is no
 * sorting: each switch to NORMAL with comics loaded copies them in loaded order, inserts ad items
 * at fixed intervals and hands them to the adapter. Pull-to-refresh is forwarded to GridListener
 * when one is set.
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

import androidx.annotation.Nullable;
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
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.RecyclerViewOption;

public class ComicsGridFragment extends AdAdapterUserFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Loaded comics; later pages are appended to this same list.
     */
    public List<Comic> comics;
    /**
     * Last fetched page; canLoadMore reads response.links directly, so this has to be set before
     * the user scrolls to the end.
     */
    public ComicList response;
    /**
     * Optional; onRefresh skips it when null.
     */
    public GridListener listener;
    private ViewGroup container;
    RecyclerViewOption gridAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The host activity when it implements CommandListener, otherwise null; passed to the adapter
     * with the items.
     */
    UriCommandHandler.CommandListener callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseComicActivity.getObjectGraph().inject(this);
        if (activity instanceof UriCommandHandler.CommandListener) {
            this.callback = (UriCommandHandler.CommandListener) activity;
        }
    }

    /**
     * 設定変更時にビューを作り直す。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Removes the old root view, then builds a new root view and adapter and adds them to the
        // same container. gridAdapter and swipeRefresh are reassigned to the new views.
        container.removeAllViews();
        initViews((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment-owned FrameLayout lets onConfigurationChanged swap the content without
        // replacing the fragment's root view.
        this.container = new FrameLayout(getActivity());

        initViews(inflater);

        return this.container;
    }

    /**
     * Does not clear the container itself: onCreateView passes a fresh one, and
     * onConfigurationChanged clears it before calling.
     */
    private void initViews(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.fragment_comics_grid, null);

        gridAdapter = new RecyclerViewOption(getActivity(), adCallbacks, (RecyclerView) rootView.findViewById(R.id.grid_comics), 3);
        gridAdapter.recyclerView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean canLoadMore() {

                if (response.links == null) {
                    return false;
                }

                String nextPageUrl = null;
                if (response.links.link != null) {
                    nextPageUrl = response.links.link.href;
                }

                // 次ページがなければスルー
                if (nextPageUrl == null) {
                    return false;
                }

                ConditionalRunner runner = new ConditionalRunner(getActivity());
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ComicList comicList = (ComicList) result;
                        // A page is appended only when comics already holds items; otherwise the
                        // fetched comics are dropped, but response still advances.
                        if (comics != null && comics.size() != 0) {
                            for (Comic newComic : comicList.comics) {
                                comics.add(newComic);
                            }
                        }

                        // Moving response forward makes the next scroll fetch the following page.
                        response = comicList;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Comics already loaded are kept; ConditionalRunner reports the failure itself.
                    }
                };
                AdStatusListener listener = new AdStatusListener() {
                    @Override
                    public boolean hasData() {
                        return comics != null;
                    }

                    @Override
                    public void onLoaded() {
                        // NORMAL rebuilds the item list, so the appended page appears in the grid.
                        switchViews(STATE_NORMAL);
                    }

                    @Override
                    public void onFailed() {
                        // NORMAL keeps the comics already loaded, and shows EMPTY when there are none.
                        switchViews(STATE_NORMAL);
                    }
                };

                // With comics already shown, LOADING is turned into NORMAL, which rebuilds the
                // item list before the new page arrives.
                switchViews(STATE_LOADING);
                new ComicApi(getActivity()).fetchByUrl(nextPageUrl, runner.executeWhen(callback, listener));

                return true;
            }

            @Override
            public void onScrollOffsetChanged(int offset) {
                swipeRefresh.setEnabled(0 <= offset);
            }
        });
        container.addView(rootView);

        gridAdapter.footerView = (ViewGroup) inflater.inflate(R.layout.fragment_common_list_footer, null);
        // 先頭に余白つける
        gridAdapter.headerView = (ViewGroup) inflater.inflate(R.layout.margin_header_view, null);

        // swipeRefresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        // With comics loaded, this first NORMAL publishes them to the new adapter.
        switchViews(STATE_NORMAL);
    }

    static final int STATE_NORMAL = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_EMPTY = 2;

    public final void switchViews(final int mode) {
        Logger.logInfo("+ switchViews(" + mode + ")");

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final View container = ComicsGridFragment.this.container;
                if (container == null) {
                    return;
                }

                if (mode != STATE_LOADING) {
                    swipeRefresh.setRefreshing(false);
                }

                int displayMode = mode;

                if (mode == STATE_NORMAL &&
                        (comics == null || comics.isEmpty())) {
                    Logger.logWarning("  data is empty...");
                    displayMode = STATE_EMPTY;
                }

                if (mode == STATE_LOADING && comics != null && !comics.isEmpty()) {
                    Logger.logWarning("  view mode is normal");
                    displayMode = STATE_NORMAL;
                }

                View progress = container.findViewById(R.id.progress_bar);
                View list = container.findViewById(R.id.grid_comics);
                View emptyMessage = container.findViewById(R.id.text_empty);

                switch (displayMode) {
                    case STATE_NORMAL:
                        if (comics == null || comics.isEmpty()) {
                            list.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            emptyMessage.setVisibility(View.GONE);

                            return;
                        }

                        // This code already runs on the UI thread, so runOnUiThread executes the
                        // block at once.
                        final Activity runningActivity = getActivity();
                        runningActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Comics are copied in loaded order; nothing here sorts them.
                                List<ListableItem> items = new ArrayList<>();
                                for (Comic comic : ComicsGridFragment.this.comics) {
                                    items.add(comic);
                                }

                                // 一定間隔でネイティブ広告を挿入する
                                int adPosition = 0;
                                int interval = Integer.parseInt(runningActivity.getApplicationContext().getString(R.string.genre_native_adg_interval));
                                adPosition += interval;
                                while (adPosition < items.size()) {
                                    items.add(adPosition, AdInstanceHolder.getInstance().createSeriesItem(ComicsGridFragment.this, adCallbacks));
                                    adPosition += (interval + 1);
                                }

                                // No item is put at index 0 here, unlike the category grid.
                                gridAdapter.setItems(items, callback);
                            }
                        });

                        list.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.GONE);
                        return;

                    case STATE_LOADING:
                        list.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        emptyMessage.setVisibility(View.GONE);
                        return;

                    case STATE_EMPTY:
                        list.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);

                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Without a listener the swipe does nothing, and the spinner stops at the next non-LOADING
        // switchViews.
        if (this.listener != null){
            this.listener.onReload();
        }
    }

    public interface GridListener {
        void onReload();
    }
}
