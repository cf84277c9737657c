/*
 * Builds one inflated tab view per entry of the tab_names string array and sets its icon and
 * label. A caller-supplied binder then attaches behaviour to each view. The views are returned
 * keyed by the matching tab_ids entry.
 */
package jp.co.welbeno.factory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.welbeno.R;

public final class TabViewFactory {
    private final Activity activity;
    private final Context appContext;

    public TabViewFactory(Activity activity) {
        this.activity = activity;
        // Only the application context is used, for both resources and inflation.
        this.appContext = activity.getApplicationContext();
    }

    public final Map<String, View> createTabViews(TabBinder tabBinder) {
        Resources resources = appContext.getResources();

        Map<String, View> map = new HashMap<String, View>();

        final String[] tabTags = resources.getStringArray(R.array.tab_names);
        final String[] tabIds = resources.getStringArray(R.array.tab_ids);
        final String[] tabUrls = resources.getStringArray(R.array.tab_urls);
        // Icons are matched to tabs by index, so tab_ids needs at least as many entries as
        // tab_names, and more than five tabs would index past this array and throw.
        final int[] iconIds = new int[]{
                R.drawable.g_btn_home,
                R.drawable.g_btn_manga,
                R.drawable.g_btn_mybox,
                R.drawable.g_btn_search,
                R.drawable.g_btn_setteing
        };

        for (int i = 0; i < tabTags.length; i += 1) {
            String id = tabIds[i];
            View tabView = LayoutInflater.from(appContext).inflate(R.layout.menu_oem_tab, null);
            ImageView icon = (ImageView) tabView.findViewById(R.id.label_oem_icon);
            icon.setImageResource(iconIds[i]);
            ((TextView) tabView.findViewById(R.id.label_oem_name)).setText(tabTags[i]);
            // The tag holds the tab's position, the same index used for its icon and label.
            tabView.setTag(i);

            // 各タブにViewを設定する
            tabBinder.bindTab(tabView, id);
            // The binder runs before the view is stored; a repeated id replaces the earlier view
            // in the map.
            map.put(id, tabView);
        }

        return map;
    }

    /**
     * タブに処理をバインドするためのインターフェース
     */
    public interface TabBinder {
        public void bindTab(View rootView, String id);
    }
}
