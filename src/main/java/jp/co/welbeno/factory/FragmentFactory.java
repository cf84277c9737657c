/*
 * Configures a single fragment entry: the volume list fragment under the my_list menu string, with
 * a bundle carrying a url read from string resources. Class and id arrays are returned as clones,
 * so callers cannot alter the static originals.
 */
package jp.co.welbeno.factory;

import android.content.Context;
import android.os.Bundle;

import jp.co.welbeno.R;
import jp.co.welbeno.fragments.VolumeListFragment2;

public final class FragmentFactory implements FragmentConfig {
    private static final Class<?>[] fragmentClasses = {
            VolumeListFragment2.class
    };
    private static final int[] menuIds = {
            R.string.my_list
    };

    private static Bundle[] cachedArgs;

    /**
     * Builds the bundle only on the first call, using whichever context arrives first; later calls
     * return that same shared array rather than a copy.
     */
    private static synchronized Bundle[] buildArguments(Context context) {
        if (cachedArgs == null) {
            cachedArgs = new Bundle[1];

            Bundle bundle = new Bundle();
            bundle.putString("url", context.getString(R.string.url_dokuha_top));
            cachedArgs[0] = bundle;
        }

        return cachedArgs;
    }

    @Override
    public final Class<?>[] getFragmentClasses() {
        return fragmentClasses.clone();
    }

    @Override
    public final int[] getMenuIds() {
        return menuIds.clone();
    }

    @Override
    public final Bundle[] getArguments(Context context) {
        return buildArguments(context);
    }
}
