/*
 * Shows one weekly serialization's comics in a three-column grid with ads, pull-to-refresh and
 * page-by-page loading. onCreateView and onConfigurationChanged build the layout through
 * setupContentView and then call loadComics. The loadComics callbacks store the response in
 * listResponse and items and report a view mode to switchViews. switchViews runs on the UI thread,
 * swaps the progress bar, grid and empty text, and in list mode calls populateGrid to hand items
 * to the adapter. The scroll listener's canLoadMore follows listResponse's next link and appends
 * later pages to the same items list, so listResponse must hold a response before scrolling asks
 * for more.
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
import jp.co.raltato.comic.util.UriCommandHandler.CommandListener;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicList;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.RecyclerViewOption;

public class ComicSerializingFragment extends AdAdapterUserFragment
    implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Id from the "serializing_id" argument, or -1 when the argument is absent; it is narrowed to
     * int when passed to fetchWeeklyComics.
     */
    private long serializingId;

    /**
     * Left null when the host activity does not implement CommandListener; it is passed to the
     * adapter with each item list.
     */
    private CommandListener callback;

    private ViewGroup rootView;

    /**
     * Last page response; its links decide whether canLoadMore fetches another page.
     */
    protected ComicList listResponse;

    /**
     * Comics of every page loaded so far; a failed first load sets it to null, which switchViews
     * shows as the empty text.
     */
    protected List<Comic> items;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Package-private so the tab fragment can scroll this page's grid back to the top.
     */
    RecyclerViewOption gridAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Injection runs before any view or load code uses the fields.
        BaseComicActivity.getObjectGraph()
            .inject(this);

        if (activity instanceof CommandListener) {
            this.callback = (CommandListener) activity;
        }

        Bundle arguments = getArguments();
        this.serializingId = arguments.getLong("serializing_id", -1L);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing the container first keeps only one copy of the inflated layout after the
        // rebuild.
        rootView.removeAllViews();
        setupContentView(inflater);

        // setupContentView has already refilled the new grid from items; this load then fetches
        // the list again with useCache true.
        loadComics(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = new FrameLayout(getActivity());

        setupContentView(inflater);

        loadComics(true);

        return rootView;
    }

    /**
     * useCache is forwarded to fetchWeeklyComics: pull-to-refresh passes false, and the first
     * build and the rebuild pass true. ConditionalRunner.executeWhen combines both listeners into
     * the single callback that the API receives.
     */
    private void loadComics(final boolean useCache) {
        ConditionalRunner runner = new ConditionalRunner(getActivity());

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ComicList response = (ComicList) result;
                listResponse = response;

                // Replaces any earlier list, so a refresh drops the pages that scrolling appended.
                items = response.comics;
            }

            @Override
            public void onError(Throwable exception) {
                items = null;
            }
        };

        AdStatusListener adStatusListener = new AdStatusListener() {
            @Override
            public boolean hasData() {
                // Reports whether items holds a list; it is null after onError.
                return items != null;
            }

            @Override
            public void onLoaded() {
                switchViews(0);
            }

            @Override
            public void onFailed() {
                switchViews(2);
            }
        };

        // Shows the progress bar first, but switchViews keeps the grid visible instead when items
        // already has comics.
        switchViews(1);

        ComicApi api = new ComicApi(getActivity());

        api.fetchWeeklyComics((int) serializingId, useCache, runner.executeWhen(resultCallback, adStatusListener));
    }


    private View setupContentView(LayoutInflater inflater) {
        // Inflated without a parent and added to rootView further down.
        View result = inflater.inflate(R.layout.fragment_comic_serializing, null);

        RecyclerView grid = (RecyclerView) result.findViewById(R.id.grid_comics);

        // アダプターをセットアップ
        gridAdapter = new RecyclerViewOption(getActivity(), this.adCallbacks, grid, 3);

        // フッター定義
        gridAdapter.footerView = (ViewGroup) inflater.inflate(R.layout.fragment_common_list_footer, null);

        // ヘッダー定義
        gridAdapter.headerView = (ViewGroup) inflater.inflate(R.layout.margin_header_view, null);

        // スクロールを監視
        gridAdapter.recyclerView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean canLoadMore() {
                // Returns false, without a request, when the last response has no next link;
                // otherwise it starts the request and returns true.
                String nextUrl = null;

                if (null != listResponse.links.link) {
                    nextUrl = listResponse.links.link.href;
                }

                if (null == nextUrl) {
                    return false;
                }

                ConditionalRunner runner = new ConditionalRunner(getActivity());

                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ComicList response = (ComicList) result;
                        // New comics are appended only when earlier items exist; with a null or
                        // empty list the page's comics are not added, though listResponse still
                        // moves to this page.
                        if (items != null && items.size() != 0) {
                            for (Comic comic : response.comics) {
                                items.add(comic);
                            }
                        }

                        // Replacing listResponse makes the next canLoadMore follow this page's
                        // next link.
                        listResponse = response;
                    }

                    @Override
                    public void onError(Throwable exception) {
                        // The pages already loaded are kept.
                    }
                };

                AdStatusListener adStatusListener = new AdStatusListener() {
                    @Override
                    public boolean hasData() {
                        return items != null;
                    }

                    @Override
                    public void onLoaded() {
                        switchViews(0);
                    }

                    @Override
                    public void onFailed() {
                        // 0 keeps the pages already loaded, and shows the empty text when there are none.
                        switchViews(0);
                    }
                };

                switchViews(1);

                ComicApi api = new ComicApi(getActivity());

                api.fetchByUrl(nextUrl, runner
                    .executeWhen(resultCallback, adStatusListener));

                return true;
            }

            @Override
            public void onScrollOffsetChanged(int offset) {
                // Pull-to-refresh is enabled only while the offset is zero or more.
                swipeRefresh.setEnabled(offset >= 0);
            }
        });


        rootView.addView(result);

        // swipeRefresh is looked up before populateGrid runs, and switchViews reads it later.
        swipeRefresh = (SwipeRefreshLayout) result.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        // Fills the new grid from items when an earlier load already left comics there.
        populateGrid();
        return rootView;
    }

    /**
     * grid に items をセット
     */
    private void populateGrid() {
        // Null or empty items leave the adapter untouched, so the grid keeps what it showed
        // before.
        if (null == items || items.isEmpty()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds banner, comics and promo; for five comics the list holds seven entries:
                // banner at 0, comics at 1 to 5, promo at 6.
                List<ListableItem> listItems = new ArrayList<>();

                for (Comic item : items) {
                    listItems.add(item);
                }
                // The promo goes after the last comic.
                listItems.add(AdInstanceHolder.getInstance().createPromoItem(ComicSerializingFragment.this,
                    adCallbacks));

                // Inserting at 0 after the loop shifts every comic down by one.
                listItems.add(0, AdInstanceHolder.getInstance().createBannerItem(ComicSerializingFragment.this,
                    adCallbacks));
                gridAdapter.setItems(listItems, callback);
            }
        });
    }

    /**
     * @param statusCode 0 = list, 1 = progress, 2 = empty
     */
    private void switchViews(int statusCode) {
        // Returns without a change when the fragment has no activity or the activity is finishing.
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        // UI スレッドで表示を切り替える
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                // getView is null once the view is destroyed, and a late API callback can still
                // reach this point.
                if (null == rootView) {
                    return;
                }

                if (1 != statusCode) {
                    // Every mode except progress stops the refresh spinner, so the spinner stays
                    // only while a load is running.
                    swipeRefresh.setRefreshing(false);
                }

                // Example: statusCode 0 with empty items becomes 2, the empty text; statusCode 1
                // with three comics becomes 0, so a refresh keeps the grid on screen.
                int mode = statusCode;

                // 内部データがnullの時、データが空? の時
                if (statusCode == 0 && (items == null
                    || items.isEmpty())) {
                    mode = 2;
                }

                // 読み込み中でもデータがあれば通常表示にする
                if (statusCode == 1 && items != null && !items
                    .isEmpty()) {
                    mode = 0;
                }

                View progressBar = rootView.findViewById(R.id.progress_bar);
                View grid = rootView.findViewById(R.id.grid_comics);
                View emptyText = rootView.findViewById(R.id.text_empty);

                switch (mode) {
                    case 0:

                        // Refills the adapter each time the list is shown, so appended pages
                        // appear.
                        populateGrid();

                        /* show list view */

                        grid.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        break;
                    case 1:

                        /* hide list view */

                        grid.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);

                        break;
                    case 2:

                        /* hide list view */

                        grid.setVisibility(View.GONE);

                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);

                        break;
                }
            }
        });
    }

    @Override
    public final void onRefresh() {
        // Reloads from the first page with useCache false; the page chain restarts from that
        // response.
        loadComics(false);
    }
}
