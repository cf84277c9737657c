/*
 * Shows one special feature: a cover-image header, its comics sorted and interleaved with ads in a
 * three-column grid, a close button and pull-to-refresh. onCreateView and configuration changes
 * call setupViews to inflate and wire the layout, and then loadSpecial fetches the feature by
 * specialResponse.id. The callbacks store the sorted ComicSeries in specialData and report a view
 * mode to switchViews. On the UI thread, switchViews swaps the progress bar, grid and empty text,
 * and in list mode calls populateList to build the adapter items. specialResponse must be set
 * before the view is created, because loadSpecial reads its id.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.UriCommandHandler.CommandListener;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdStatusListener;
import jp.evlaDex.Api.ComicApi;
import jp.evlaDex.Api.JsonUtil.Banner2;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicSeries;
import jp.evlaDex.Api.ResultCallback;
import jp.evlaDex.ConditionalRunner;
import jp.evlaDex.RecyclerViewOption;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;
import jp.evlaDex.analytics.TrackingManager.ActionType;

public class ComicSpecialFragment extends AdAdapterUserFragment
    implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null when the host activity does not implement CommandListener; it is handed to the adapter
     * with the items.
     */
    private CommandListener callback;

    private ViewGroup rootView;

    private RecyclerViewOption gridAdapter;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Public and set from outside; only its id is read here, to choose which special to fetch.
     */
    public Banner2 specialResponse;

    /**
     * Last successful response; it is null before any load and after a failed one.
     */
    private ComicSeries specialData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Injection runs before any view or load code uses the fields.
        BaseComicActivity.getObjectGraph()
            .inject(this);

        if (activity instanceof CommandListener) {
            this.callback = (CommandListener) activity;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rebuilds the layout, since setupViews clears rootView itself and refills the grid from
        // specialData, and then fetches the special again.
        setupViews(inflater);

        loadSpecial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getActivity());
        // Records a screen view each time the view is created.
        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), ActionType.SCREEN,  "");

        setupViews(inflater);

        loadSpecial();
        return rootView;
    }

    private void loadSpecial() {
        ConditionalRunner runner = new ConditionalRunner(getActivity());

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                specialData = (ComicSeries) result;
                // Sorts the comics in place with Comic.ComicComparator, before switchViews uses
                // them.
                Collections.sort(specialData.comics, new Comic.ComicComparator());
            }

            @Override
            public void onError(Throwable exception) {
                specialData = null;
            }
        };

        AdStatusListener adStatusListener = new AdStatusListener() {
            @Override
            public boolean hasData() {
                // True only after a successful response.
                return specialData != null;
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

        // Shows the progress bar first, or keeps the grid when specialData already holds a
        // response.
        switchViews(1);
        ComicApi api = new ComicApi(getActivity());
        long specialId = specialResponse.id;
        api.fetchSpecial(specialId, runner.executeWhen(resultCallback, adStatusListener));
    }

    private void setupViews(LayoutInflater inflater) {
        View specialView = inflater
            .inflate(R.layout.fragment_comic_special, null);

        swipeRefresh = (SwipeRefreshLayout) specialView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        RecyclerView grid = (RecyclerView) specialView.findViewById(R.id.grid_comics);
        gridAdapter = new RecyclerViewOption(getActivity(), this.adCallbacks, grid, 3);

        gridAdapter.footerView = (ViewGroup) inflater.inflate(R.layout.fragment_common_list_footer, null);
        // This header holds the banner_thumbnail image that populateList fills with the cover.
        gridAdapter.headerView = (ViewGroup) inflater.inflate(R.layout.row_special_banner, null);

        gridAdapter.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no children the top stays 0, so pull-to-refresh stays enabled on an empty
                // list.
                int top = 0;
                if (null == recyclerView || recyclerView.getChildCount() == 0) {
                } else {
                    top = recyclerView.getChildAt(0).getTop();
                }
                // Refresh is allowed only while the first child's top is at or below the list's
                // top edge.
                swipeRefresh.setEnabled(top >= 0);
            }
        });

        // Removing earlier children first means a rebuild replaces the layout instead of stacking
        // a second copy.
        rootView.removeAllViews();
        rootView.addView(specialView);

        ImageView closeButton = (ImageView) specialView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing pops the back stack of the activity's support fragment manager.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        populateList();
    }

    private void populateList() {

        // Without a response there is nothing to show, and the adapter keeps its previous items.
        if (null == specialData) {
            return;
        }

        final Activity activity = getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ListableItem> comicList = new ArrayList<>();
                for (Comic comic : specialData.comics) {
                    comicList.add(comic);
                }
                // The ad interval comes from a string resource and is parsed as an int.
                int nativeadgInterval = Integer.parseInt(activity.getApplicationContext()
                    .getString(R.string.special_native_adg_interval));
                // The bound is the list's current size, which grows with each insert, and the step
                // of interval + 1 skips the ad just added. With interval 4 and 10 comics, ads go
                // in at 4 (size 11) and at 9 (size 12); 14 is past the end, so the list reads 4
                // comics, ad, 4 comics, ad, 2 comics.
                for (int i = nativeadgInterval; i < comicList.size(); i = i + nativeadgInterval + 1) {
                    comicList.add(i, AdInstanceHolder.getInstance().createFeatureItem(
                        ComicSpecialFragment.this, adCallbacks));
                }
                // A null or empty cover URL leaves the header image as inflated.
                if (!TextUtils.isEmpty(specialData.coverImageUrl)) {
                    // 表紙画像をロードしてセット
                    ImageView imageView = (ImageView) gridAdapter.headerView.findViewById(R.id.banner_thumbnail);

                    // The placeholder shows while the image loads, and the same image stays if the
                    // load fails.
                    RequestCreator request = Picasso.with(getActivity()).load(specialData.coverImageUrl)
                        .placeholder(R.drawable.thumb_null_320x150)
                        .error(R.drawable.thumb_null_320x150);
                    // fit sizes the request to the view's bounds, and centerInside then scales the
                    // image to lie within them.
                    request.fit();
                    // centerInside を指定 (centerCrop とは併用不可)
                    request.centerInside();
                    request.into(imageView, null);
                }
                gridAdapter.setItems(comicList, callback);
            }
        });
    }

    /**
     * Show list or empty text or progress bar
     *
     * @param statusCode 0 = list, 1 = progress, 2 = empty
     */

    private void switchViews(int statusCode) {

        // Logs each call with its status code.
        Logger.logInfo("+ switchViews(" + statusCode + ")");

        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        // UI スレッドで表示を切り替える
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View rootView = getView();
                if (null == rootView) {
                    return;
                }

                // Every mode except progress stops the refresh spinner.
                if (1 != statusCode) {
                    swipeRefresh.setRefreshing(false);
                }

                // Only a null specialData counts as empty, so a response with no comics still
                // shows the grid. Example: statusCode 0 with null data becomes 2; statusCode 1
                // after an earlier success becomes 0.
                int mode = statusCode;

                // 内部データがnullの時
                if (statusCode == 0 && (null == specialData)) {
                    mode = 2;
                    Logger.logWarning("  data is empty...");
                }

                // 読み込み中でもデータがあれば通常表示にする
                if (statusCode == 1 && null != specialData) {
                    mode = 0;
                    Logger.logWarning("  view mode is normal");
                }

                View progressBar = rootView.findViewById(R.id.progress_bar);
                View grid = rootView.findViewById(R.id.grid_comics);
                View emptyText = rootView.findViewById(R.id.text_empty);

                switch (mode) {
                    case 0:
                        // Rebuilds the adapter items from specialData every time the list mode is
                        // shown.
                        populateList();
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
        // Fetches the special again; the earlier specialData stays in place until the new result
        // or an error replaces it.
        loadSpecial();
    }
}
