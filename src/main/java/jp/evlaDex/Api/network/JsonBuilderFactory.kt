/*
 * Lets callers obtain a new ComicJsonBuilder for result type T.
 */
package jp.evlaDex.Api.network

abstract class JsonBuilderFactory<T> {
    abstract fun create() : ComicJsonBuilder<T>
}
