/*
 * Holds the device ID, version code and package name in static fields, which init fills in from a
 * Context.
 */
package jp.co.raltato.comic.util;

import android.content.Context;

/**
 * アプリの情報を一元管理するクラス
 */
public final class AppInfo {
    /**
     * デバイス ID
     */
    public static String deviceId = "";

    /**
     * バージョンコード
     */
    public static String versionCode = "";

    /**
     * パッケージ名
     */
    public static String packageName = "";

    /**
     * 初期化
     */
    public static void init(final Context context) {
        deviceId = Uuid.getUuid();
        // The integer version code is stored as text, so 42 becomes "42".
        versionCode = String.valueOf(AppInfoUtil.getVersionCode(context));
        packageName = context.getPackageName();
    }
}
