package com.amoad;

import android.util.Log;

/**
 * The SDK's fixed log lines; they go out through AMoAdLogger.
 */
final class Logger {
    private Logger() {
    }

    static void logAdvertisingIdFailure() {
        AMoAdLogger.getInstance().log(Log.WARN, "広告IDを取得できませんでした。", null);
    }

    static void logPlayServicesMissing() {
        AMoAdLogger.getInstance().log(Log.WARN, "Google Play開発者サービスが見つかりません。", null);
    }

    static void logError() {
        AMoAdLogger.getInstance().log(Log.ERROR, "画像を取得できませんでした。", null);
    }
}
