package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;

/**
 * Fails the partial file's listeners with the given code and then passes the file to the cache
 * manager's open.
 */
final class ErrorReporter {

  final void report(PartialFile item, ErrorCode errorCode) {

    item.failListeners(errorCode);
    reporter.open(item);
  }

  CacheManager reporter;
}
