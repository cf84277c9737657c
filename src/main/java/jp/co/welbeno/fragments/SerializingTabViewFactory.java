/*
 * Inflates one serializing header view per tab name from the resources and tags it with the id
 * string at the same index, returning the views in array order without attaching them anywhere.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.R;

final class SerializingTabViewFactory {
    private Context context;

    SerializingTabViewFactory(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    final List<View> createTabViews() {
        final Resources resources = this.context.getResources();
        final List<View> tabViews = new ArrayList<>();
        final String[] tabNames = resources.getStringArray(R.array.comic_serializing_tab_names);
        // The ids array must be at least as long as the names array, or the loop throws
        // ArrayIndexOutOfBoundsException.
        final String[] serializeIds = resources.getStringArray(R.array.comic_serializing_tab_ids);

        for (int i = 0; i < tabNames.length; i++) {
            final View tabView = LayoutInflater.from(this.context).inflate(R.layout.fragment_comic_serializing_header, null);
            tabView.setTag(serializeIds[i]);
            tabViews.add(tabView);
        }

        return tabViews;
    }
}
