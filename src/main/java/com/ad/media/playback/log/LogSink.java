package com.ad.media.playback.log;

/**
 * Where the SDK's playback components write their log messages.
 */
public interface LogSink {
    void log(String msg);
}
