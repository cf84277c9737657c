package com.ad.media;

/**
 * Mutable holder for a reference
 */
final class ResultHolder {
  /**
   * Starts as null and has no synchronization of its own.
   */
  MediaSource result;
}
