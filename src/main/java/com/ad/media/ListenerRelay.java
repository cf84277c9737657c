/*
 * Forwards ad lifecycle events to a FiveAdListener by posting each one to the main looper, so the
 * delegate runs on the main thread whatever thread calls a notify method. Each notify method posts
 * a runnable that calls the matching delegate method only if adView and delegate are both non-null
 * when it runs. Calls are delivered in the order they were posted, because one Handler on one
 * looper runs them first in, first out.
 */
package com.ad.media;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts listener callbacks to the main thread.
 */
final class ListenerRelay {
  /**
   * Package-visible and mutable, so the owner can clear it to stop delivery.
   */
  AdApi adView = null;
  FiveAdListener delegate = null;
  /**
   * Bound to the main looper when the relay is built, so posting works from any thread, including
   * threads without a looper.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Reached only through the two-argument constructor.
   */
  private ListenerRelay() {
  }

  /**
   * adView and delegate are read when each posted runnable runs, not when notify is called.
   * Setting either to null after posting suppresses callbacks that are still pending. adView is
   * only null-checked and never invoked.
   */
  ListenerRelay(AdApi adView, FiveAdListener delegate) {
    this();
    this.adView = adView;
    this.delegate = delegate;
  }

  /**
   * Returns at once. The delegate call happens later, so a caller already on the main thread sees
   * it only after its current work finishes.
   */
  final void notifyLoaded() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdLoad();
        }
      }
    });
  }

  /**
   * onAdError takes no argument, so the error category never reaches the delegate.
   */
  final void notifyError(FiveAdListener.ErrorCategory error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdError();
        }
      }
    });
  }

  final void notifyClick() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdClick();
        }
      }
    });
  }

  final void notifyClose() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdClose();
        }
      }
    });
  }

  final void notifyVideoStart() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdStart();
        }
      }
    });
  }

  final void notifyPause() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdPause();
        }
      }
    });
  }

  final void notifyResume() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdResume();
        }
      }
    });
  }

  final void notifyViewThrough() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdViewThrough();
        }
      }
    });
  }

  final void notifyReplay() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdReplay();
        }
      }
    });
  }

  final void notifyStalled() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdStall();
        }
      }
    });
  }

  final void notifyRecovered() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdRecover();
        }
      }
    });
  }

  /**
   * Same pattern as the other notify methods: if both fields are still set when the runnable runs,
   * onAdImpression fires once per call.
   */
  final void notifyImpression() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (adView != null && delegate != null) {
          delegate.onAdImpression();
        }
      }
    });
  }
}
