package com.ad.media;

import com.ads.playback.ErrorCode2;
import com.ad.media.playback.error.ParseException;

/**
 * By parameter name, onSkip and onShow take seconds while onHide and onFocus take milliseconds.
 */
interface ResultCallback3 {
  void onItemLoaded(int stateCode, ParseException error);

  void onProgress(long elapsedMillis, double completionPercent);

  void onError(ErrorCode2 failure);

  void onPageStart(int currentPageCount);

  void onComplete();

  void onRetry(int attempt);

  void onCancel();

  void onSkip(int durationSeconds);

  void onHide(int durationMillis);

  void onShow(int skipDelaySeconds);

  void onFocus(int durationMillis);
}
