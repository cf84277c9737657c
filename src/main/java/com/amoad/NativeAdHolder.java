/*
 * Loader that keeps a weak reference to an ad view plus listeners and analytics, and on load binds
 * the view if it is still alive.
 */
package com.amoad;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

final class NativeAdHolder extends AdLoader {

    WeakReference<View> viewRef;
    AMoAdNativeFailureListener failureListener;
    NativeListenerWrapper nativeListener;

    Analytics analytics;

    NativeAdHolder(Context context, String appmediaAppKey, String appmediaSlotId) {
        super(context, appmediaAppKey, appmediaSlotId);
    }

    @Override
    final void load() {
        // viewRef is assigned from outside; when it is null or cleared, load does nothing.
        if (viewRef != null) {
            final View view = viewRef.get();
            if (view != null) {
                NativeAdBinder.bind(view);
            }
        }
    }
}
