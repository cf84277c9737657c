package com.ad.media;

import com.ad.media.playback.log.LogSink;

/**
 * Forwards each log sink message to Logger as a warning.
 */
final class LogForwarder implements LogSink {
  @Override
  public final void log(String msg) {
    Logger.logWarning(msg);
  }

}
