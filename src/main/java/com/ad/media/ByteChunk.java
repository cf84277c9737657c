package com.ad.media;

import java.nio.ByteBuffer;

/**
 * Holds a ByteBuffer together with the offset and length of one region in it.
 */
final class ByteChunk {
  final int offset;
  final int length;
  final ByteBuffer data;

  ByteChunk(int offset, int length, ByteBuffer data) {
    this.offset = offset;
    this.length = length;
    this.data = data;
  }
}
