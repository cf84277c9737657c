/*
 * Links a view, held weakly, to a tag string stored on it under key 0x7fffffff, and reports how
 * visible that view is. If the view is collected or retagged with another string, the tracker
 * reports state 0, so a reused view no longer counts for the old tag.
 */
package com.amoad;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

final class ViewTagTracker {
    final ImpressionTracker.Callback listener;
    final String tag;
    final WeakReference<View> viewRef;

    ViewTagTracker(View view, String tag, ImpressionTracker.Callback callback)
    {
        if(view != null)
            view.setTag(0x7fffffff, tag);
        viewRef = new WeakReference(view);
        this.tag = tag;
        listener = callback;
    }

    // 0: gone or retagged, 1: not shown, 2: shown off screen, 3: shown on screen
    final int getVisibilityState()
    {
        int state;
        try
        {
            state = 0;
            View view = viewRef.get();
            // A tag missing from a view makes toString throw, and the catch below turns that into
            // 0.
            if(view == null || !isTagMatching()){
                return state;
            }
            boolean shown = view.isShown();
            boolean onScreen;
            state = 1;
            if(!shown){
                return state;
            }
            onScreen = false;
            // Read again; if the view was collected after the first read, onScreen stays false and
            // the result is 2.
            view = viewRef.get();
            if(view != null)
            {
                int location[] = new int[2];
                view.getLocationInWindow(location);
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                // Only the view's top-left corner is tested against the window's visible frame.
                onScreen = rect.contains(location[0], location[1]);
            }
            if(onScreen)
                return 3;
            state = 2;
        }
        catch(Exception exception)
        {
            return 0;
        }

        return state;
    }

    final boolean isTagMatching()
    {
        View view;
        view = viewRef.get();
        if(view != null){
            return TextUtils.equals(view.getTag(0x7fffffff).toString(), tag);
        }
        // Reached only when the view is gone; the answer then depends on whether a callback was
        // given.
        return listener != null;
    }
}
