package com.ad.media;

/**
 * Describes the playback state of an ad.
 */
enum PlaybackState {
  /**
   * DefaultJobPlanner.plan treats ZERO the same as a missing entry.
   */
  ZERO(0),
  WARMING_UP(1),
  LOADED(2),
  PLAYING(3);

  /**
   * The code for this state.
   */
  final int code;

  PlaybackState(int code) {
    this.code = code;
  }
}
