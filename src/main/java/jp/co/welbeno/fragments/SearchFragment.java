/*
 * Shows a search bar above a list of three search types, and rebuilds this view inside a
 * persistent FrameLayout on creation and on each configuration change. Submitting a query stores
 * the text through ShareUtils and opens SearchListActivity. Tapping a list row hides the keyboard
 * and asks MainActivity to open the ranking, genre or new tab. Becoming visible records a screen
 * view.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.MainActivity;
import jp.co.welbeno.activities.SearchListActivity;
import jp.co.welbeno.adapters.SearchTypeAdapter;
import jp.co.welbeno.content.ShareUtils;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.RecyclerTouchListener;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class SearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final List<Comic> items = null;
    public RecyclerView recyclerView;
    /**
     * The persistent FrameLayout returned from onCreateView; setupViews swaps its single child on
     * every rebuild.
     */
    private ViewGroup container;
    private SearchView searchView;
    private SearchTypeAdapter typeAdapter;
    private final SwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole view from a fresh inflation, so text typed into the old SearchView is
        // not carried over.
        setupViews((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.container = new FrameLayout(getActivity());
        setupViews(inflater);
        return this.container;
    }

    private void setupViews(final LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.fragment_comic_search, null);

        // recyclerView is reassigned to the new list on each rebuild, and setupAdapter and the
        // listeners below rely on that.
        recyclerView = (RecyclerView) view.findViewById(R.id.grid_search_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        container.removeAllViews();
        container.addView(view);


        // Tapping the background hides the soft keyboard and moves focus to the list, away from
        // the search field.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                recyclerView.requestFocus();
            }
        });
        //Search Bar
        searchView = (SearchView) view.findViewById(R.id.search_bar);
        // Not iconified, so the search field is shown expanded rather than as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                Logger.logDebug("SearchView onQueryTextSubmit");
                // The query is stored through ShareUtils; the intent itself carries no extra.
                ShareUtils.setShareText(text);
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                getActivity().startActivity(intent);
                // Returning false leaves SearchView to run its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Keeps focus in the search field while the text changes.
                searchView.requestFocus();
                return false;
            }
        });

        // Called after recyclerView is assigned, because setupAdapter reads it.
        setupAdapter();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

        });
    }

    private void setupAdapter() {
        final Activity hostActivity = getActivity();
        // When called on the UI thread, as from onCreateView, runOnUiThread runs the task at once.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setupAdapter is only called from setupViews right after a new list is inflated,
                // so this branch builds the adapter and tap listener for that list; the else
                // branch only refreshes an adapter that is already attached.
                if (recyclerView.getAdapter() == null) {
                    /**
                     * 検索方法リスト
                     */
                    String[] searchItemList = new String[]{getString(R.string.search_type_ranking), getString(R.string.search_type_genre), getString(R.string.search_type_new)};

                    typeAdapter = new SearchTypeAdapter(searchItemList);
                    recyclerView.setAdapter(typeAdapter);
                    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(hostActivity, new RecyclerTouchListener.OnItemTapListener() {
                        @Override
                        public boolean onItemTapped(int position) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            recyclerView.requestFocus();
                            Logger.logInfo("+ onItemClick(AdapterView<?>, View, " + position + ")");
                            MainActivity activity = (MainActivity) getActivity();
                            // Positions follow the order of searchItemList: 0 is ranking, 1 is
                            // genre and 2 is new; any other position does nothing but still
                            // consumes the tap.
                            if (position == 0) {
                                activity.openRankingTab();
                            } else if (position == 1) {
                                activity.openGenreTab();
                            } else if (position == 2) {
                                activity.openNewTab();
                            }
                            return true;
                        }
                    }));
                } else {
                    typeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible is tracked, and it is recorded with an empty label.
        if (!isVisibleToUser) return;
        TrackingManager tracker = TrackingManager.INSTANCE;
        GenreLabels genres = GenreLabels.INSTANCE;
        String genre = genres.fragmentName(this);
        TrackingManager.ActionType action = TrackingManager.ActionType.SCREEN;
        tracker.trackAction(genre, action, "");
    }

    @Override
    public final void onRefresh() {

    }
}
