/*
 * Receives package broadcasts and ignores those for other packages. When this app's package has
 * been replaced, it stores the current version code in preferences.
 */
package jp.co.welbeno.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.AppInfoUtil;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;

public class PackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logInfo("+ onReceive(Context, Intent)");
        final String action = intent.getAction();
        // A package broadcast's data string has the form "package:" plus the package name, so this
        // comparison filters to this app.
        if (!intent.getDataString().equals("package:" + context.getPackageName()))
        {
            //自分のapkじゃない場合は未処理
            return;
        }

        // ------------------------ //
        // パッケージが再インストールされた場合
        // ------------------------ //
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // バージョンコード取得
            int versionCodeOld = Preferences.getInstance().getInt(R.string.pref_key_version_code, -1);
            // The stored value reads as -1 when nothing has been saved yet; only the new code is
            // written back.
            int versionCodeNew = AppInfoUtil.getVersionCode(context);
            Preferences.getInstance().putInt2(R.string.pref_key_version_code, versionCodeNew);
        }

    }

}
