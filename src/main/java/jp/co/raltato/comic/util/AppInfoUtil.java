/*
 * Reads the app's own package info and checks the platform download manager's enabled state.
 * Failed lookups give defaults instead of exceptions: 0 for the version code, an empty string for
 * the version name, and false for the enabled check.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * アプリ・端末のパッケージ情報を扱うユーティリティ
 */
public final class AppInfoUtil {

    /** Android標準のダウンロードマネージャーのパッケージ名 */
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";

    /**
     * Looks up this app's own package. A NameNotFoundException is logged and turned into null, so
     * every caller must handle null.
     */
    private static PackageInfo packageInfo(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printException(e);
            return null;
        }
    }

    /**
     * バージョンコードを取得する。取得できない場合は0
     */
    public static int getVersionCode(final Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * バージョン名を取得する。取得できない場合は空文字
     */
    public static String getVersionName(final Context context) {
        PackageInfo info = packageInfo(context);
        // Both a missing PackageInfo and a null versionName give an empty string, so callers never
        // get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * ダウンロードマネージャーが無効化されていないかを判定する
     */
    public static boolean isDownloadManagerEnabled(final Context context) {
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package is not
            // installed, which the catch below turns into false.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
            // Only the three disabled states count as disabled. The default state and an explicit
            // enable both return true.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // パッケージが存在しない端末
            return false;
        }
    }

    /**
     * ダウンロードマネージャーのアプリ情報画面を開き、ユーザーに有効化を促す
     */
    public static void openDownloadManagerSettings(final Fragment fragment) {
        // The package: URI makes the settings screen open on the download manager's own details
        // page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
        fragment.startActivity(intent);
    }
}
