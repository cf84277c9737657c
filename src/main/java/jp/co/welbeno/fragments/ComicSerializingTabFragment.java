/*
 * Hosts a ViewPager of serialization pages under a row of day-of-week tabs, starting on today's
 * weekday. createView builds the pager and tabs lazily, and only when loadIfReady sees both
 * needsLoad and userVisible set. onCreateView and configuration changes set needsLoad, and
 * setUserVisibleHint sets userVisible. selectTab keeps the tab icons, selectedTab and the pager's
 * current item in step. The static pendingTab lets other code choose a tab before or after the
 * tabs exist, and reloadContent scrolls the current page's grid to the top.
 */
package jp.co.welbeno.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.List;

import jp.co.welbeno.R;
import jp.evlaDex.AdAdapter.AdDestroyListener;
import jp.evlaDex.Fragment.ComicTabBaseFragment;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;
import jp.evlaDex.analytics.TrackingManager.ActionType;

/**
 * 連載の Fragment
 */
public class ComicSerializingTabFragment extends ComicTabBaseFragment {
    /**
     * This is static, so it is shared by all instances. It is consumed once by the next onResume,
     * or by the tab build when that comes first, and then reset to -1.
     */
    private static int pendingTab = -1;

    /**
     * Set whenever a fresh view is needed; loadIfReady clears it when the build happens.
     */
    private boolean needsLoad = false;

    /**
     * Mirrors the last setUserVisibleHint value; the build waits until it is true.
     */
    private boolean userVisible = false;

    private ViewGroup rootView;

    /**
     * Pager position with Monday at 0; it stays -1 until onCreate picks today.
     */
    private int selectedTab = -1;

    private ViewPager viewPager;

    private SerializingPagerAdapter pagerAdapter;

    private List<View> tabViews;

    public static void setPendingTab(int tab) {
        pendingTab = tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by each rebuild of the pager.
        pagerAdapter = new SerializingPagerAdapter(getChildFragmentManager(), getActivity());

        // A tab that is already chosen is kept instead of being reset to today.
        if (-1 != selectedTab) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday as 1 and Saturday as 7; the map turns them into Monday-first
        // positions, so Sunday (1) selects tab 6 and Monday (2) selects tab 0.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        SparseIntArray tab = new SparseIntArray();
        tab.put(Calendar.MONDAY, 0);
        tab.put(Calendar.TUESDAY, 1);
        tab.put(Calendar.WEDNESDAY, 2);
        tab.put(Calendar.THURSDAY, 3);
        tab.put(Calendar.FRIDAY, 4);
        tab.put(Calendar.SATURDAY, 5);
        tab.put(Calendar.SUNDAY, 6);
        selectedTab = tab.get(day);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change rebuilds the whole tab view, either now or at the next visible
        // hint.
        needsLoad = true;

        loadIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getActivity());
        needsLoad = true;
        loadIfReady();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        // Becoming visible builds the view if onCreateView already asked for it; becoming hidden
        // builds nothing.
        loadIfReady();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Before the tabs are built, createView takes the pending tab.
        if (-1 != pendingTab && null != tabViews) {
            // selectTab needs tabViews, so this runs only once the tabs exist.
            selectTab(pendingTab);
            pendingTab = -1;
        }
    }

    private void loadIfReady() {
        if (!needsLoad) {
            return;
        }
        if (!userVisible) {
            return;
        }

        // Clearing the flag before building keeps repeated visibility hints from rebuilding the
        // view.
        needsLoad = false;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        createView(inflater);

        // Records a screen view for each build.
        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), ActionType.SCREEN,  "");
    }

    private View createView(LayoutInflater inflater) {
        // firstBuild decides whether the old pager's adapter is detached and whether the destroy
        // callback is registered.
        boolean firstBuild = null == viewPager;
        if (!firstBuild) {
            // Detaches the shared pagerAdapter from the old pager before the new pager takes it.
            viewPager.setAdapter(null);
        }
        rootView.removeAllViews();
        View view = inflater.inflate(R.layout.fragment_comic_serializing_tab_view, null);
        rootView.addView(view);
        viewPager = (ViewPager) view.findViewById(R.id.container_comic_tab_view);
        viewPager.setOffscreenPageLimit(0);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the tab icons; selectTab then sets the current item to this same
                // position.
                selectTab(position);
                System.out.println("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605:"+position);

                //タブ切り替え時
                TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(ComicSerializingTabFragment.this), ActionType.TOUCH,  String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (firstBuild) {
            // Registered only once; it reads the viewPager field, so it detaches whichever pager
            // is current when the callback runs.
            this.adCallbacks.addDestroyCallback(new AdDestroyListener() {
                @Override
                public void onCallback() {
                    viewPager.setAdapter(null);
                }
            });
        }

        SerializingTabViewFactory factory = new SerializingTabViewFactory(getActivity());
        tabViews = factory.createTabViews();
        LinearLayout tabContainer = (LinearLayout) view.findViewById(R.id.container_part_oem_tab_area);

        for (int i = 0; i < tabViews.size(); i++) {
            final int index = i;
            View row = tabViews.get(i);
            // Width 0 with weight 1 gives each tab an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            row.setLayoutParams(params);
            tabContainer.addView(row);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }

        // A pending tab overrides today's tab or the previous selection, and it is used up here.
        if (-1 != pendingTab) {
            selectedTab = pendingTab;
            pendingTab = -1;
        }
        selectTab(selectedTab);

        return rootView;
    }

    private void selectTab(int pos) {
        selectedTab = pos;

        // Icons are indexed by i, the tab's own day, so each tab keeps its day icon and only the
        // on or off variant depends on pos; both arrays hold seven entries, Monday first.
        int[] onIcons = new int[]{
                R.drawable.mon_ico_on,
                R.drawable.tue_ico_on,
                R.drawable.wed_ico_on,
                R.drawable.thu_ico_on,
                R.drawable.fri_ico_on,
                R.drawable.sat_ico_on,
                R.drawable.sun_ico_on
        };

        int[] offIcons = new int[]{
                R.drawable.mon_ico_off,
                R.drawable.tue_ico_off,
                R.drawable.wed_ico_off,
                R.drawable.thu_ico_off,
                R.drawable.fri_ico_off,
                R.drawable.sat_ico_off,
                R.drawable.sun_ico_off
        };

        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            int[] icons = (i == pos) ? onIcons : offIcons;

            ImageView button = (ImageView) tab.findViewById(R.id.button);
            button.setImageResource(icons[i]);
        }

        // The pager moves last, so the icons already match when the page changes.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public final void reloadContent() {
        if (null == viewPager) {
            return;
        }
        if (null == pagerAdapter) {
            return;
        }

        // The start, instantiate and finish calls fetch the page object at selectedTab through the
        // adapter's update protocol, and it is then cast to ComicSerializingFragment.
        pagerAdapter.startUpdate(viewPager);
        Object current = pagerAdapter.instantiateItem(viewPager, selectedTab);
        pagerAdapter.finishUpdate(viewPager);
        ComicSerializingFragment page = (ComicSerializingFragment) current;

        // A page whose view has not been built has no adapter, so there is nothing to scroll.
        if (null == page.gridAdapter || null == page.gridAdapter.recyclerView) {
            return;
        }

        page.gridAdapter.recyclerView.smoothScrollToPosition(0);
    }
}
