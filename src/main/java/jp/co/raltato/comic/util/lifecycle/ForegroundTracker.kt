/*
 * Synchronized counter of started activities; init resets it, and onStopped never drops it below
 * zero.
 */
package jp.co.raltato.comic.util.lifecycle

/**
 * 開始中のアクティビティ数を数える
 */
object ForegroundTracker {
    private var startedCount = 0

    @Synchronized
    fun init() {
        startedCount = 0
    }

    @Synchronized
    fun onStarted() {
        startedCount++
    }

    @Synchronized
    fun onStopped() {
        if (startedCount > 0) startedCount--
    }
}
