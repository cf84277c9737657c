/*
 * Shows a category's comics in a three-column grid with a header of four sort buttons, a footer,
 * pull-to-refresh and next-page loading on scroll. The list in comics is read and extended here
 * but never assigned, so it arrives through the public field; response holds the last page and its
 * next-page link. A sort-button tap stores a sort key in Preferences, and updateSortButtons then
 * relabels the buttons and calls sortComics, which orders and filters comics, interleaves ad items
 * and hands them to the grid adapter. switchViews picks which of grid, progress bar and empty
 * message is visible, and its NORMAL case reruns the whole sort pass.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.welbeno.scroll.EndlessScrollListener;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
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

public class ComicsCategoryGridFragment extends AdAdapterUserFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Loaded comics. Later pages are appended to this list, and the all sort reorders it in place
     * with Collections.sort.
     */
    public List<Comic> comics;
    /**
     * Last fetched page. canLoadMore reads response.links directly, so this has to be set before
     * the user scrolls to the end of the grid.
     */
    public ComicList response;
    /**
     * Receives onReload from pull-to-refresh; onRefresh calls it without a check, so it must be
     * set before the first swipe.
     */
    public CategoryListener listener;
    /**
     * FrameLayout made in onCreateView that holds the inflated layout; initViews swaps its child,
     * and switchViews finds the grid, progress bar and empty message through it.
     */
    private ViewGroup container;
    private RecyclerViewOption gridAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The host activity when it implements CommandListener, otherwise null; passed to the adapter
     * together with each item list.
     */
    private UriCommandHandler.CommandListener callback;

    /**
     * Ids of the four header buttons that get this fragment as click listener; an id not found in
     * the inflated header is skipped.
     */
    public static int[] sortButtonIds = new int[]{
            R.id.btn_sort_pattern_all,
            R.id.btn_sort_pattern_popular,
            R.id.btn_sort_pattern_serializing,
            R.id.btn_sort_pattern_end
    };

    private Button allButton;
    private Button popularButton;
    private Button serializingButton;
    private Button endButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseComicActivity.getObjectGraph().inject(this);
        if (activity instanceof UriCommandHandler.CommandListener) {
            this.callback = (UriCommandHandler.CommandListener) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 設定変更時にビューを作り直す。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds everything through initViews, which also stores the all sort again, so a
        // configuration change resets the sort selection to all.
        initViews((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning a fragment-owned FrameLayout lets initViews replace the content later while
        // the fragment's root view stays the same.
        this.container = new FrameLayout(getActivity());

        initViews(inflater);

        return this.container;
    }

    /**
     * Inflates a fresh layout and a new three-column adapter each time, wires paging, header,
     * footer and pull-to-refresh, then resets the sort to all and applies it, which also publishes
     * the current comics.
     */
    private View initViews(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.fragment_comics_grid, null);

        gridAdapter = new RecyclerViewOption(getActivity(), adCallbacks, (RecyclerView) rootView.findViewById(R.id.grid_comics), 3);
        // Returns false when the last page has no next link; otherwise starts the fetch and
        // returns true.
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
                        // A page is appended only when comics already holds items; with a null or
                        // empty list the fetched comics are dropped, yet response still moves on
                        // to the new page.
                        if (comics != null && comics.size() != 0) {
                            for (Comic comic : comicList.comics) {
                                comics.add(comic);
                            }
                        }

                        // Replacing response moves the next-page link forward, so the next call
                        // asks for the page after this one.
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
                        // NORMAL runs updateSortButtons and so re-sorts and republishes comics,
                        // appended page included.
                        switchViews(STATE_NORMAL);
                    }

                    @Override
                    public void onFailed() {
                        // NORMAL keeps the comics already loaded, and shows EMPTY when there are none.
                        switchViews(STATE_NORMAL);
                    }
                };

                // With comics already shown, switchViews turns LOADING into NORMAL, so the grid
                // stays visible while paging; the progress bar appears only when nothing is
                // loaded.
                switchViews(STATE_LOADING);
                // The result is delivered through the wrapper that runner.executeWhen builds from
                // callback and listener.
                new ComicApi(getActivity()).fetchByUrl(nextPageUrl, runner.executeWhen(callback, listener));

                return true;
            }

            @Override
            public void onScrollOffsetChanged(int offset) {
                // Pull-to-refresh is enabled only when the scroll listener reports an offset of 0
                // or more.
                swipeRefresh.setEnabled(0 <= offset);
            }
        });
        // Clearing first keeps a single root view in the container when the views are rebuilt.
        container.removeAllViews();
        container.addView(rootView);

        gridAdapter.footerView = (ViewGroup) inflater.inflate(R.layout.fragment_common_list_footer, null);

        gridAdapter.headerView = (ViewGroup) inflater.inflate(R.layout.fragment_comic_category_header, null);
        // The header is inflated anew on each build, so the button fields below always point at
        // the current header.
        ViewGroup headerView = gridAdapter.headerView;

        // 並び替えボタン
        for (int id : sortButtonIds) {
            View view = headerView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        allButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_all);
        popularButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_popular);
        serializingButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_serializing);
        endButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_end);

        // swipeRefresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        // With comics loaded, NORMAL already calls updateSortButtons here, so the sort pass runs
        // once here and again after the reset below.
        switchViews(STATE_NORMAL);

        // Every build stores the all sort as the selection, whatever was chosen before.
        Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_all));
        updateSortButtons();

        return container;
    }

    /**
     * Returns at once for a null or empty list, leaving the adapter's previous items in place.
     * Otherwise, on the UI thread, it orders comics by the stored key, filters them, inserts ad
     * items and publishes the list.
     */
    private void sortComics() {
        if (this.comics == null || this.comics.isEmpty()) {
            return;
        }

        Activity activity = this.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String selectedSortType = Preferences.getInstance().getString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_all));

                // All sorts by release date with the descending comparator; popular, serializing
                // and end all use sortByDailyDownload.
                if (selectedSortType.equals(getString(R.string.sort_by_category_all))) {
                    Collections.sort(comics, new Comic.ReleaseDateDescComparator());
                } else if (selectedSortType.equals(getString(R.string.sort_by_category_popular))) {
                    Comic.Companion.sortByDailyDownload(comics);
                } else if (selectedSortType.equals(getString(R.string.sort_by_category_serializing))) {
                    Comic.Companion.sortByDailyDownload(comics);
                } else if (selectedSortType.equals(getString(R.string.sort_by_category_end))) {
                    Comic.Companion.sortByDailyDownload(comics);
                }

                // For all and popular, data is comics itself; serializing keeps only comics not
                // completed and end only completed ones, each in a new list.
                List<Comic> data = comics;
                if (selectedSortType.equals(getString(R.string.sort_by_category_serializing))) {
                    data = new ArrayList<>();
                    for (Comic comic : comics) {
                        if (!comic.isCompleted) {
                            data.add(comic);
                        }
                    }
                } else if (selectedSortType.equals(getString(R.string.sort_by_category_end))) {
                    data = new ArrayList<>();
                    for (Comic comic : comics) {
                        if (comic.isCompleted) {
                            data.add(comic);
                        }
                    }
                }

                List<ListableItem> items = new ArrayList<>();
                for (Comic comic : data) {
                    items.add(comic);
                }

                // 一定間隔でネイティブ広告を挿入する
                int adPosition = 0;
                int interval = Integer.parseInt(activity.getApplicationContext().getString(R.string.genre_native_adg_interval));
                adPosition += interval;
                while (adPosition < data.size()) {
                    items.add(adPosition, AdInstanceHolder.getInstance().createBadgeItem(ComicsCategoryGridFragment.this, adCallbacks));
                    adPosition += (interval + 1);
                }

                // Inserted at index 0 after the badge ads, so every earlier position moves down by
                // one and ends up counted from the first comic.
                items.add(0, AdInstanceHolder.getInstance().createRecommendItem(ComicsCategoryGridFragment.this, adCallbacks));
                gridAdapter.setItems(items, callback);
            }
        });
    }


    /**
     * Display modes for switchViews: grid, progress bar, or empty message.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_EMPTY = 2;

    /**
     * Does nothing once the activity is gone or finishing; the rest runs on the UI thread, so it
     * can be called from the fetch callbacks.
     */
    public final void switchViews(final int mode) {
        Logger.logInfo("+ switchViews(" + mode + ")");

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final View container = ComicsCategoryGridFragment.this.container;
                if (container == null) {
                    return;
                }

                // Any mode other than LOADING stops the pull-to-refresh spinner.
                if (mode != STATE_LOADING) {
                    swipeRefresh.setRefreshing(false);
                }

                int displayMode = mode;

                // NORMAL with no comics becomes EMPTY, and LOADING with comics becomes NORMAL. For
                // example, LOADING with 20 comics keeps the grid visible and refreshes the sort
                // buttons.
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
                        // Leads to sortComics, so every switch to NORMAL republishes the grid
                        // items.
                        updateSortButtons();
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

                        // EMPTY leaves the adapter's items untouched.
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        this.listener.onReload();
    }

    /**
     * Stores the sort key for the tapped button and reapplies it; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sort_pattern_all) {
            Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_all));
            updateSortButtons();
            return;
        } else if (id == R.id.btn_sort_pattern_popular) {
            Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_popular));
            updateSortButtons();
            return;
        } else if (id == R.id.btn_sort_pattern_serializing) {
            Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_serializing));
            updateSortButtons();
            return;
        } else if (id == R.id.btn_sort_pattern_end) {
            Preferences.getInstance().putString2(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_end));
            updateSortButtons();
            return;
        }
    }

    /**
     * Reads the selected key and each button's remembered label, loads the four pattern arrays,
     * updates each button, then sorts the comics.
     */
    private void updateSortButtons() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Preferences preferences = Preferences.getInstance();

        String selectedKey = preferences.getString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_category_all));

        // Each show key holds the last pattern matched for that button and defaults to the
        // button's base sort key; it becomes the label when the selection is not one of that
        // button's patterns.
        String typeAll = preferences.getString(R.string.pref_key_sort_type_show_category_all, getString(R.string.sort_by_category_all));
        String typePopular = preferences.getString(R.string.pref_key_sort_type_show_category_popular, getString(R.string.sort_by_category_popular));
        String typeSerializing = preferences.getString(R.string.pref_key_sort_type_show_category_serializing, getString(R.string.sort_by_category_serializing));
        String typeEnd = preferences.getString(R.string.pref_key_sort_type_show_category_end, getString(R.string.sort_by_category_end));

        String[] patternsAll = getResources().getStringArray(R.array.sort_pattern_category_all);
        String[] patternsPopular = getResources().getStringArray(R.array.sort_pattern_category_popular);
        String[] patternsSerializing = getResources().getStringArray(R.array.sort_pattern_category_serializing);
        String[] patternsEnd = getResources().getStringArray(R.array.sort_pattern_category_end);

        updateSortButton(allButton, patternsAll, selectedKey, typeAll, R.string.pref_key_sort_type_show_category_all);
        updateSortButton(popularButton, patternsPopular, selectedKey, typePopular, R.string.pref_key_sort_type_show_category_popular);
        updateSortButton(serializingButton, patternsSerializing, selectedKey, typeSerializing, R.string.pref_key_sort_type_show_category_serializing);
        updateSortButton(endButton, patternsEnd, selectedKey, typeEnd, R.string.pref_key_sort_type_show_category_end);

        // Runs after the buttons, so every change of selection also reorders and republishes the
        // grid.
        sortComics();
    }

    /**
     * The button is selected only when selectedKey equals one of its patterns; that pattern is
     * then written back as the selected key and as the button's show key and becomes the label.
     * For example, patterns {a, b} with key b select the button and label it b in the multiple
     * format.
     */
    private void updateSortButton(Button button, String[] patterns, String selectedKey, String showSortText, int prefKey) {
        button.setSelected(false);

        Preferences preferences = Preferences.getInstance();

        String showText = null;
        for (String pattern : patterns) {
            if (selectedKey.equals(pattern)) {
                preferences.putString2(R.string.pref_key_sort_type_selected_category, pattern);
                preferences.putString2(prefKey, pattern);
                button.setSelected(true);
                showText = pattern;
            }
        }

        if (showText == null) {
            showText = showSortText;
        }

        // Arrays with more than one pattern use the multiple format, and single-pattern arrays use
        // the singular one.
        String format = getString(patterns.length > 1 ? R.string.sort_multiple_format : R.string.sort_singular_format);
        button.setText(String.format(format, showText));
    }

    public interface CategoryListener {
        void onReload();
    }
}
