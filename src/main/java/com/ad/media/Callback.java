/*
 * Receives one value; HandlerDispatcher calls it with its stored value.
 */
package com.ad.media;

interface Callback<T> {

    void accept(T t);
}
