/*
 * Hosts a row of four comic tabs above a ViewPager and rebuilds that whole view only when a
 * rebuild is pending and the fragment is visible to the user. onCreateView and configuration
 * changes mark a rebuild pending, setUserVisibleHint records visibility, and refreshIfVisible runs
 * setupTabView once both hold. setupTabView inflates a fresh layout, reattaches the long-lived
 * pager adapter, creates the tab views and picks the starting tab: the one MainActivity names, or
 * else tab 0. Tab clicks and page swipes both go through selectTab, which moves the pager, reloads
 * the selected page's content and restyles the tabs.
 */
package jp.co.welbeno.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.MainActivity;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdDestroyListener;
import jp.evlaDex.Fragment.ComicTabBaseFragment;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class ComicTabFragment extends AdAdapterUserFragment {


    /**
     * Tab views in pager order, each tagged with its Integer index; selectTab and styleTabs index
     * into this list.
     */
    private List<View> tabViews;

    /**
     * Each child of this is a tab view tagged with its tab index.
     **/
    private ViewGroup tabContainer;
    private ViewGroup rootLayout;

    /**
     * The highlighted tab view; setupTabView sets it to null at the start of a rebuild and always
     * picks one before styleTabs, which needs it to be non-null.
     */
    private View selectedTab;

    private ViewPager viewPager;
    private ComicTabPagerAdapter pagerAdapter;

    /**
     * Set by onCreateView and by configuration changes, and cleared by refreshIfVisible, so each
     * request causes at most one rebuild once the fragment is visible.
     */
    private boolean loadPending = false;
    private boolean visibleToUser = false;

    public ComicTabFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        loadPending = true;
        refreshIfVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootLayout must be assigned before refreshIfVisible, because a rebuild replaces its
        // children; it stays the returned view across every rebuild.
        rootLayout = new FrameLayout(getActivity());
        loadPending = true;
        refreshIfVisible();
        return this.rootLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the hint arrives before onCreateView, loadPending is still false, so nothing is built
        // before rootLayout exists; a false hint only defers a pending rebuild.
        visibleToUser = isVisibleToUser;
        refreshIfVisible();
    }

    private void refreshIfVisible() {
        if (loadPending && visibleToUser) {
            loadPending = false;
            setupTabView((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // A tab other than the first was already tracked by the page listener when the fresh
            // pager moved to it.
            if (selectedTab != null && (int) selectedTab.getTag() == 0) {
                int fragmentIndex = (int) selectedTab.getTag();
                String tag = getString(ComicTabs.tabTitleIds[fragmentIndex]);
                // Track the screen view
                TrackingManager tracker = TrackingManager.INSTANCE;
                GenreLabels genres = GenreLabels.INSTANCE;
                String genre = genres.fragmentName(this);
                TrackingManager.ActionType action = TrackingManager.ActionType.SCREEN;
                tracker.trackAction(genre, action, tag);
            }
        }
    }

    /**
     * Selects the first tab whose title string equals the given title; with no match nothing is
     * selected, and setupTabView then falls back to tab 0.
     */
    private void selectTabByTitle(String title){
        int[] tabIds = ComicTabs.tabTitleIds;

        for (int i = 0; i < tabIds.length; i++) {
            String currentTitle = getString(tabIds[i]);
            if (currentTitle.equals(title)) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * @param fragmentIndex refers to the tabs position index within it's
     *                      pager adapter, not the view hierarchy.
     */
    public final void selectTab(int fragmentIndex) {
        // Reached from tab clicks, from the page listener after a page change and from
        // selectTabByTitle, so it both moves the pager and refreshes the content and styling.
        this.selectedTab = tabViews.get(fragmentIndex);
        this.viewPager.setCurrentItem(fragmentIndex);
        refreshSelectedTab();
        styleTabs();
    }

    private void styleTabs() {
        // Sizes are in dp, converted to pixels with +0.5 rounding: at density 2.0 a tab is 180 px
        // wide, 62 px high when unselected and 70 px when selected, with a 6 px right margin.
        // Bottom gravity keeps all bottoms aligned, so the taller selected tab sticks up.
        float density = getResources().getDisplayMetrics().density;

        for (View tabView : tabViews) {
            ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_bg_image);
            imageView.setImageResource(R.drawable.tab_bg_off);
            TextView label = (TextView) tabView.findViewById(R.id.label_name);
            label.setTextColor(getResources().getColor(R.color.text_white));
            int width = (int) (90 * density + 0.5f);
            int height = (int) (31 * density + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(0, 0, (int) (density * 3 + 0.5f), 0);
            params.gravity = Gravity.BOTTOM;
            tabView.setLayoutParams(params);
        }

        // Styling every tab as unselected first and then overriding the selected one leaves
        // exactly one tab highlighted.
        View tabView = this.selectedTab;
        ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_bg_image);
        imageView.setImageResource(R.drawable.tab_bg_on);
        TextView label = (TextView) tabView.findViewById(R.id.label_name);
        label.setTextColor(getResources().getColor(R.color.text_primary));
        int width = (int) (90 * density + 0.5f);
        int height = (int) (35 * density + 0.5f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, (int) (density * 3 + 0.5f), 0);
        params.gravity = Gravity.BOTTOM;
        tabView.setLayoutParams(params);
    }

    private View setupTabView(LayoutInflater inflater) {
        // The adapter, built on the child fragment manager, is created on the first rebuild and
        // reused by every later one.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new ComicTabPagerAdapter(getChildFragmentManager(), getActivity());
        }

        View rootView = inflater.inflate(R.layout.fragment_comic_tab_view, null);
        // The old pager lets go of the adapter first, so that its pages attach to the new one.
        if (this.viewPager != null) {
            this.viewPager.setAdapter(null);
        }
        rootLayout.removeAllViews();
        rootLayout.addView(rootView);
        // Cleared so that the fallback below chooses tab 0 unless selectTabByTitle picks a tab.
        this.selectedTab = null;

        this.tabContainer = (ViewGroup) rootView.findViewById(R.id.container_comic_view_tab);

        this.viewPager = (ViewPager) rootView.findViewById(R.id.container_comic_tab_view);
        this.viewPager.setOffscreenPageLimit(0);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Runs when the pager moves to a new page, and records a screen view with that page's
            // title as the label.
            @Override
            public final void onPageSelected(int position) {
                ComicTabFragment.this.selectTab(position);
                String tag = pagerAdapter.getPageTitle(position).toString();
                // Track the screen view
                TrackingManager tracker = TrackingManager.INSTANCE;
                GenreLabels genres = GenreLabels.INSTANCE;
                String genre = genres.fragmentName(ComicTabFragment.this);
                TrackingManager.ActionType action = TrackingManager.ActionType.SCREEN;
                tracker.trackAction(genre, action, tag);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });

        this.adCallbacks.addDestroyCallback(new AdDestroyListener() {
            @Override
            public final void onCallback() {
            }
        });

        TabViewFactory factory = new TabViewFactory(getActivity());
        // Each tab view is wired to select its own index and is appended to tabContainer in
        // creation order, so container order matches pager order.
        this.tabViews = factory.createTabViews(new TabViewFactory.TabViewCallback() {
            @Override
            public final void onTabViewCreated(final View v, final int pos) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        selectTab(pos);
                    }
                });
                ComicTabFragment.this.tabContainer.addView(v);
            }
        });

        MainActivity activity = (MainActivity) getActivity();

        // MainActivity's flag makes the requested tab apply once: the first rebuild sets the flag
        // and selects the tab named by activity.tabId, and rebuilds run while it stays true keep
        // the default tab.
        if (!activity.tabReloadPending) {
            activity.tabReloadPending = true;
            selectTabByTitle(activity.tabId);
        }

        // When nothing was selected, the pager is set to page 0 directly instead of through
        // selectTab, so no content reload is requested here.
        if (this.selectedTab == null) {
            this.selectedTab = this.tabViews.get(0);
            this.viewPager.setCurrentItem(0);
        }

        styleTabs();

        return this.rootLayout;
    }

    /**
     * Refresh selected tab content.
     */
    public final void refreshSelectedTab() {
        if (this.pagerAdapter == null) return;
        if (this.viewPager == null) return;
        if (this.selectedTab == null) return;
        // The tag is the pager index set when the tab view was created; the adapter returns the
        // existing page fragment or makes it, and a null result skips the reload.
        int fragmentIndex = (int) selectedTab.getTag();
        ComicTabBaseFragment fragment = this.pagerAdapter.getTabFragment(this.viewPager, fragmentIndex);
        if (fragment == null) return;
        fragment.reloadContent();
    }
}
