/*
 * Holds the index-aligned page classes and title ids of seven weekday tabs, Monday to Sunday, all
 * served by ComicSerializingFragment, and builds their arguments bundles once.
 */
package jp.co.welbeno.fragments;

import android.content.Context;
import android.os.Bundle;

import jp.co.welbeno.R;

final class SerializingTabs {
    private static Bundle[] cachedArgs = null;
    /**
     * Every day uses the same fragment class; only the arguments bundle tells the pages apart.
     */
    static Class<?>[] fragmentClasses = {ComicSerializingFragment.class, ComicSerializingFragment.class, ComicSerializingFragment.class, ComicSerializingFragment.class, ComicSerializingFragment.class, ComicSerializingFragment.class, ComicSerializingFragment.class};
    static int[] tabTitleIds = {R.string.comic_serializing_tab_id_mon, R.string.comic_serializing_tab_id_tue, R.string.comic_serializing_tab_id_wed, R.string.comic_serializing_tab_id_thu, R.string.comic_serializing_tab_id_fri, R.string.comic_serializing_tab_id_sat, R.string.comic_serializing_tab_id_sun};

    /**
     * The context is used only on the first call, which parses each day's string resource as a
     * long into a serializing_id bundle; later calls return the same array and bundles, which
     * every fragment made for that day shares.
     */
    static synchronized Bundle[] getTabArguments(Context context) {
        if (cachedArgs == null) {
            cachedArgs = new Bundle[7];

            Bundle bundle1 = new Bundle();
            // Long.parseLong throws NumberFormatException unless the resource text is a whole
            // decimal number within long range.
            bundle1.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_mon)));
            cachedArgs[0] = bundle1;

            Bundle bundle2 = new Bundle();
            bundle2.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_tue)));
            cachedArgs[1] = bundle2;

            Bundle bundle3 = new Bundle();
            bundle3.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_wed)));
            cachedArgs[2] = bundle3;

            Bundle bundle4 = new Bundle();
            bundle4.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_thu)));
            cachedArgs[3] = bundle4;

            Bundle bundle5 = new Bundle();
            bundle5.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_fri)));
            cachedArgs[4] = bundle5;

            Bundle bundle6 = new Bundle();
            bundle6.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_sat)));
            cachedArgs[5] = bundle6;

            Bundle bundle7 = new Bundle();
            bundle7.putLong("serializing_id", Long.parseLong(context.getString(R.string.tab_url_serializing_sun)));
            cachedArgs[6] = bundle7;
        }
        return cachedArgs;
    }
}
