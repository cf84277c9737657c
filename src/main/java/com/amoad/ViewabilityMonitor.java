/*
 * Polls how much of a view is visible, every 500 ms on the main looper, while at least one
 * listener is registered, and passes the ratio to each listener. forView keeps one monitor per
 * view in a weak map, and the monitor holds the view only weakly, so neither keeps the view alive.
 * Polling starts when the listener count goes from zero to one. It stops when the last listener is
 * removed or the view has been collected.
 */
package com.amoad;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

final class ViewabilityMonitor {
    /**
     * Converting milliseconds to milliseconds is the identity, so this is 500.
     */
    static final long INTERVAL_MILLIS = TimeUnit.MILLISECONDS.toMillis(500);

    static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * The value refers to the view only through a WeakReference, so it does not pin its own key
     * and the entry can clear once the view is collected.
     */
    private static Map<View, ViewabilityMonitor> INSTANCES = new WeakHashMap<>();

    WeakReference<View> viewRef;

    ListenerSet<ViewabilityListener> listeners;

    Handler handler;

    private ViewabilityMonitor(View view) {
        viewRef = new WeakReference<>(view);
        listeners = new ListenerSet<>();
    }

    static ViewabilityMonitor forView(View view) {
        ViewabilityMonitor monitor = INSTANCES.get(view);
        if (monitor == null) {
            monitor = new ViewabilityMonitor(view);
            INSTANCES.put(view, monitor);
        }

        return monitor;
    }

    final void cancelCheck() {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null); // runnable 指定なしで全部消す
            // Clearing the field is what ends the loop, because run reposts only while handler is
            // non-null.
            handler = null;
        }
    }

    final void addListener(ViewabilityListener listener) {
        // 最初のリスナーが登録されたときに定期チェックを開始する
        if (listeners.add(listener) && listeners.elements.size() == 1) {
            // Any leftover handler is cleared first so two polling loops never run at once.
            cancelCheck();
            handler = new Handler(Looper.getMainLooper());
            // The first check runs after one interval, not immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    View view = viewRef.get();
                    if (view == null) {
                        cancelCheck();
                        return;
                    }

                    // The ratio is computed once per tick, and every listener receives the same
                    // value.
                    final float visibleRatio = ViewUtils.getVisibleRatio(view);
                    Rect rect = new Rect();
                    if (visibleRatio > 0f) {
                        ViewUtils.getVisibleRect(view, rect);
                    }
                    ViewabilityMonitor.this.listeners.forEach(new ListenerSet.ElementAction<ViewabilityListener>() {
                        @Override
                        public final void apply(ViewabilityListener listener) {
                            listener.onViewabilityChecked(view, visibleRatio);
                        }
                    });

                    // A listener may have called removeListener or cancelCheck during forEach,
                    // which nulls the handler; checking again here prevents a repost.
                    if (ViewabilityMonitor.this.handler != null) {
                        // The runnable reposts itself, so each tick starts 500 ms after the
                        // previous one finished.
                        ViewabilityMonitor.this.handler.postDelayed(this, INTERVAL_MILLIS);
                    }
                }
            }, INTERVAL_MILLIS);
        }
    }

    final void removeListener(ViewabilityListener listener) {
        // 最後のリスナーが外されたら定期チェックを止める
        if (listeners.remove(listener) && listeners.elements.size() == 0) {
            // Polling stops only when the removal succeeds and leaves the set empty.
            cancelCheck();
        }
    }

    static interface ViewabilityListener {
        void onViewabilityChecked(View view, float visibleRatio);
    }
}
