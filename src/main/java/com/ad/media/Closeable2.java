/*
 * Declares a single no-argument close method for implementers to provide.
 */
package com.ad.media;

interface Closeable2 {

  void close();
}
