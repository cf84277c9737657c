package com.ad.media;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts listener callbacks to the main thread.
 */
final class ListenerRelay {
  AdHandle listener = null;
  AdErrors delegate = null;
  /**
   * Bound to the main looper, so every delegate call runs on the main thread in posting order,
   * whichever thread calls notify.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  private ListenerRelay() {
  }

  /**
   * listener and delegate are read when each posted runnable runs, not when notify is called.
   * Setting either to null after posting suppresses callbacks that are still pending. listener is
   * only null-checked and never invoked.
   */
  ListenerRelay(AdHandle listener, AdErrors delegate) {
    this();
    this.listener = listener;
    this.delegate = delegate;
  }

  /**
   * Every notify method follows the same pattern: post one runnable and skip delivery if either
   * reference is null by then.
   */
  final void notifyStart() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onStart();
        }
      }
    });
  }

  final void notifyError(AdErrors.ErrorCategory error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onError();
        }
      }
    });
  }

  final void notifyPause() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onPause();
        }
      }
    });
  }

  final void notifyResume() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onResume();
        }
      }
    });
  }

  final void notifyComplete() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onComplete();
        }
      }
    });
  }

  final void notifyMute() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onMute();
        }
      }
    });
  }

  final void notifyUnmute() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onUnmute();
        }
      }
    });
  }

  final void notifySkip() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onSkip();
        }
      }
    });
  }

  final void notifyFullscreen() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onFullscreen();
        }
      }
    });
  }

  final void notifyExitFullscreen() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onExitFullscreen();
        }
      }
    });
  }

  final void notifyClick() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onClick();
        }
      }
    });
  }

  final void notifyClose() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null && delegate != null) {
          delegate.onClose();
        }
      }
    });
  }
}
