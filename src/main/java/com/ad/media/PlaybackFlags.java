/*
 * Holds two single-bit int flags, 0x1 and 0x2, that can be combined.
 */
package com.ad.media;

final class PlaybackFlags {
  public static final int FLAG_ONE = 0x1;
  public static final int FLAG_TWO = 0x2;
  private static final int[] VALUES = {FLAG_ONE, FLAG_TWO};

  protected PlaybackFlags() {
  }
}
