/*
 * Receives either a parsed value or the error that stopped a request.
 */
package jp.evlaDex.Api

/**
 * Volleyの非同期レスポンスのコールバック
 */
interface ResultCallback<T> {
    fun onSuccess(value: T)
    fun onError(error: Throwable)
}
