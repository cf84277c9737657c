/*
 * Holds the index-aligned page classes and title string ids of the four comic tabs, plus one empty
 * arguments bundle per tab, created lazily and shared.
 */
package jp.co.welbeno.fragments;

import android.os.Bundle;

import jp.co.welbeno.R;

final class ComicTabs {
    final static Class<?>[] fragmentClasses = {ComicRankingFragment.class, ComicSerializingTabFragment.class, GenresListFragment.class, NewComicsFragment.class};
    final static int[] tabTitleIds = {R.string.comic_tab_id_ranking, R.string.comic_tab_id_serializing, R.string.comic_tab_id_genre, R.string.comic_tab_id_new};
    private static Bundle[] cachedArgs = null;

    public static synchronized Bundle[] getTabArguments() {
        if (cachedArgs == null) {
            // Sized at four to match fragmentClasses; the method is synchronized so that
            // concurrent first calls share one array.
            cachedArgs = new Bundle[4];

            cachedArgs[0] = new Bundle();
            cachedArgs[1] = new Bundle();
            cachedArgs[2] = new Bundle();
            cachedArgs[3] = new Bundle();
        }
        return cachedArgs;
    }
}
