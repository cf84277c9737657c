/*
 * Every 200 ms, asks each still-reachable CreativeView to run checkViewability on the main thread.
 * Listeners are held only through weak references. The Timer thread drops collected ones while
 * holding the shared lock. When none remain, it cancels the timer and sets it to null, so the next
 * addListener starts a fresh one.
 */
package com.ad.media;

import android.os.Handler;
import android.os.Looper;

import com.ad.media.playback.util.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides callbacks to listeners at a fixed interval.
 */
public final class CallbackNotifier {
  /**
   * Guards both listeners and timer, because the calling thread and the Timer thread both read and
   * write them.
   */
  final Object lock = new Object();
  final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final long intervalMillis = 200L;
  final WeakList<CreativeView> listeners = new WeakList<CreativeView>();
  Timer timer = null;

  public final void addListener(CreativeView listener) {
    synchronized (lock) {
      listeners.references.add(new WeakReference<CreativeView>(listener));
      // Only the first listener added while no timer runs creates one. Later adds just join the
      // list, and the first tick comes 200 ms after scheduling.
      if (timer == null) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public final void run() {
            final List<CreativeView> cb;
            synchronized (lock) {
              // Drop collected listeners and keep the live ones.
              List<WeakReference<CreativeView>> live = new ArrayList<WeakReference<CreativeView>>();
              cb = new ArrayList<CreativeView>();
              for (WeakReference<CreativeView> reference : listeners.references) {
                CreativeView view = reference.get();
                if (view != null) {
                  live.add(reference);
                  cb.add(view);
                }
              }
              listeners.references = live;
              // Cancelling from inside the task ends the timer. Nulling it lets addListener
              // schedule a new one later.
              if (timer != null && cb.isEmpty()) {
                timer.cancel();
                timer = null;
              }
            }
            if (!cb.isEmpty()) {
              // cb holds strong references taken under the lock. The views stay reachable until
              // the posted runnable runs, and callbacks run without holding the lock.
              mainHandler.post(
                  new Runnable() {
                    @Override
                    public final void run() {
                      for (CreativeView callback : cb) {
                        callback.checkViewability();
                      }
                    }
                  });
            }
          }
        }, intervalMillis, intervalMillis);
      }
    }
  }
}
