/*
 * Single-method callback that is handed a Callback of the same type T.
 */
package com.ad.media;

interface ResultCallback<T> {
  void onResult(Callback<T> done);
}
