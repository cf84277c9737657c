package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.R;

/**
 * This class can be used to create a set of tab views for use within a ViewPager.
 * Each created tab view is handed to a TabViewCallback.
 */
final class TabViewFactory {
    private final Context context;

    TabViewFactory(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    final List<View> createTabViews(TabViewCallback callback) {
        Resources resources = this.context.getResources();
        List<View> tabViews = new ArrayList<>();
        String[] tabNames = resources.getStringArray(R.array.comic_tab_names);

        // The tab count follows comic_tab_names, not ComicTabs, so both must share order and
        // length for taps and pager positions to line up.
        for (int i = 0; i < tabNames.length; i++) {
            final View tabView = LayoutInflater.from(this.context).inflate(R.layout.menu_comic_tab, null);
            // The tag is the boxed Integer index, which ComicTabFragment reads back with an int
            // cast.
            tabView.setTag(i);
            ((TextView) tabView.findViewById(R.id.label_name)).setText(tabNames[i]);
            // The callback runs before the view joins the returned list, so it can attach the view
            // to a parent first.
            callback.onTabViewCreated(tabView, i);
            tabViews.add(tabView);
        }

        return tabViews;
    }

    /**
     * This callback will be invoked once per tab view.
     */
    public interface TabViewCallback {
        void onTabViewCreated(View view, int pos);
    }
}
