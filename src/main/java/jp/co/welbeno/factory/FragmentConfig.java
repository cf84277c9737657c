/*
 * Declares parallel arrays: fragment classes, menu ids and each fragment's argument bundle.
 */
package jp.co.welbeno.factory;

import android.content.Context;
import android.os.Bundle;

public interface FragmentConfig {
    public Class<?>[] getFragmentClasses();

    public int[] getMenuIds();

    public Bundle[] getArguments(Context context);
}
