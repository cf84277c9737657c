/*
 * Declares a callback that receives a VideoCreativeView through its deliver method.
 */
package com.ad.media;

interface ResultCallback2 {

  void deliver(VideoCreativeView view);
}
