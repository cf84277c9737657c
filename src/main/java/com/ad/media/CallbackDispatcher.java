/*
 * Keeps one render listener for a creative view. When a new listener is set under the lock, the
 * view is detached and handed to it.
 */
package com.ad.media;

final class CallbackDispatcher {
  private final CreativeView target;
  private final Object lock;
  private RenderCallback listener;

  CallbackDispatcher(CreativeView target) {
    this.lock = new Object();

    this.target = target;
  }

  final void setListener(RenderCallback newListener) {
    synchronized (lock) {
      // Setting the same listener again does nothing, so the view is not detached and rendered
      // again.
      if (this.listener == newListener) {
        return;
      }

      this.listener = newListener;

      AdViewUtils.detach(target);
      newListener.onRender(target);
    }
  }
}
