package com.ad.media;

import android.widget.FrameLayout;

/**
 * Contract for an end card that OverlayAdView builds, stores in the session, and shows and hides.
 */
interface OverlayController {
  void show();

  void hide();

  void release();

  FrameLayout getView();
}
