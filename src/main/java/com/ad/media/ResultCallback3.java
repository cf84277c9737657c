package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;

/**
 * Player events of a creative view. The int arguments are playback positions in milliseconds.
 */
interface ResultCallback3 {
  void onPlayerError(int positionMs, ParseException error);

  void onProgress(long timeMs, double visibleRatio);

  void onError(ErrorCode failure);

  void onPause(int positionMs);

  void onVideoStart();

  void onResume(int positionMs);

  void onUpdate();

  void onMovieTimeUpdate(int positionMs);

  void onViewThrough(int positionMs);

  void onStalled(int positionMs);

  void onRecovered(int positionMs);
}
