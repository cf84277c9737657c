package jp.evlaDex.analytics

import android.app.Application
import android.content.Intent

/**
 * 各トラッキングサービスを実装している場合にTrackingManagerから呼び出される外部に
 * 依存する部分を実装するクラス
 */
object TrackingHooks {
    /**
     * アプリケーションに構成する
     * @param application アプリケーションクラス
     */
    fun setupApplication(application: Application) {
    }

    /**
     * アクティビティーからIntentを受け取る
     * @param intent 受け取ったIntent
     */
    fun handleIntent(intent: Intent) {
    }

    /**
     * イベントログを送信する
     * @param category ログのカテゴリ
     * @param action   ログのアクション
     */
    fun logEvent(category: String, action: String) {
    }
}
