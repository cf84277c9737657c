package jp.co.welbeno.fragments;

import android.os.Bundle;

import jp.co.welbeno.R;

/**
 * Positions 0 to 3 are ranking, serializing, genre and new; both arrays and the four bundles must
 * keep this order and length.
 */
final class ComicTabs {
    final static Class<?>[] fragmentClasses = {ComicRankingFragment.class, ComicSerializingTabFragment.class, GenresListFragment.class, NewComicsFragment.class};
    final static int[] tabTitleIds = {R.string.comic_tab_id_ranking, R.string.comic_tab_id_serializing, R.string.comic_tab_id_genre, R.string.comic_tab_id_new};
    private static Bundle[] cachedArgs = null;

    /**
     * The bundles hold no values; they are built once and shared by every caller.
     */
    public static synchronized Bundle[] getTabArguments() {
        if (cachedArgs == null) {
            cachedArgs = new Bundle[4];

            Bundle bundle1 = new Bundle();
            cachedArgs[0] = bundle1;

            Bundle bundle2 = new Bundle();
            cachedArgs[1] = bundle2;

            Bundle bundle3 = new Bundle();
            cachedArgs[2] = bundle3;

            Bundle bundle4 = new Bundle();
            cachedArgs[3] = bundle4;
        }
        return cachedArgs;
    }
}
