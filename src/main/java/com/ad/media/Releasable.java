/*
 * Declares a single no-argument release method for implementers to provide.
 */
package com.ad.media;

interface Releasable {

  void release();
}
