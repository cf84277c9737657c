/*
 * Supplies the comic tab pages, creating each page fragment by class name from ComicTabs with its
 * cached arguments bundle and taking titles from the tab title strings.
 */
package jp.co.welbeno.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import jp.evlaDex.Fragment.ComicTabBaseFragment;

final class ComicTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final Context context;

    ComicTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int pos) {
        Fragment fragment = Fragment.instantiate(this.context, ComicTabs.fragmentClasses[pos].getName(), null);
        fragment.setArguments(ComicTabs.getTabArguments()[pos]);
        return fragment;
    }

    @Override
    public final int getCount() {
        return ComicTabs.fragmentClasses.length;
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as gone when notifyDataSetChanged
     * is called, so the pages are instantiated again.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.context.getString(ComicTabs.tabTitleIds[position]);
    }

    final ComicTabBaseFragment getTabFragment(ViewPager viewPager, int fragmentIndex) {
        // Inside an update, so a page not yet made is added at once and the pager finds it instead
        // of making a second one.
        startUpdate(viewPager);
        // The cast requires every class in ComicTabs.fragmentClasses to extend
        // ComicTabBaseFragment, or this throws ClassCastException.
        ComicTabBaseFragment fragment = (ComicTabBaseFragment) instantiateItem(viewPager, fragmentIndex);
        finishUpdate(viewPager);
        return fragment;
    }
}
