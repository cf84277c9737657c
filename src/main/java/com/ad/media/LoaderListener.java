package com.ad.media;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;

/** Callback a {@link ContentLoader} reports the outcome of its pass to. */
interface LoaderListener {
  /** Loading stopped because a file failed with a network error. */
  void onNetworkError(ContentLoader sender);

  /** Every file was processed without a failure; passes the loader's index. */
  void onComplete(ContentLoader sender, int index);

  /** Loading stopped because the given file failed with a non-network error. */
  void onItemError(ContentLoader sender, PartialFile item, ErrorCode code);
}
