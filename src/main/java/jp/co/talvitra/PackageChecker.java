/*
 * Tells whether a package is installed by asking the Context's PackageManager for its application
 * info.
 */
package jp.co.talvitra;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecker {

    private Context context;

    public PackageChecker(Context context) {
        super();
        this.context = context;
    }

    public final boolean isInstalled(String packageName) {
        PackageManager packageManager = this.context.getPackageManager();

        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
