package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

/**
 * Player events of a creative view. The int arguments are playback positions in milliseconds.
 */
interface ResultCallback3 {
  void onPlayerError(int stateCode, ParseException error);

  void onProgress(long elapsedMillis, double completionPercent);

  void onError(ErrorCode failure);

  void onPause(int currentPageCount);

  void onVideoStart();

  void onResume(int attempt);

  void onUpdate();

  void onMovieTimeUpdate(int durationSeconds);

  void onViewThrough(int durationMillis);

  void onStalled(int skipDelaySeconds);

  void onRecovered(int durationMillis);
}
