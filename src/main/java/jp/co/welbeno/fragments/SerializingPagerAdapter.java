/*
 * Supplies seven weekday pages, each a ComicSerializingFragment built by class name with that
 * day's cached serializing_id bundle from SerializingTabs and titled from the weekday title
 * strings.
 */
package jp.co.welbeno.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

final class SerializingPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private Context context;

    SerializingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = Fragment.instantiate(this.context, SerializingTabs.fragmentClasses[position].getName(), null);
        fragment.setArguments(SerializingTabs.getTabArguments(this.context)[position]);
        return fragment;
    }

    @Override
    public final int getCount() {
        return SerializingTabs.fragmentClasses.length;
    }

    /**
     * POSITION_NONE makes every page be instantiated again when notifyDataSetChanged is called.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.context.getString(SerializingTabs.tabTitleIds[position]);
    }
}
