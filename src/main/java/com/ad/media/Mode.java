/*
 * Holds two int constants, SINGLE and DOUBLE, and a private array listing both.
 */
package com.ad.media;

final class Mode {

  public static final int SINGLE = 1, DOUBLE = 2;
  private static final int[] ALL = new int[]{SINGLE, DOUBLE};

  protected Mode() {
  }
}
