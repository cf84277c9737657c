package com.amoad;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

final class ViewTagTracker {
    final ImpressionTracker.Callback listener;
    final String tag;
    final WeakReference<View> viewRef;

    ViewTagTracker(View view, String s, ImpressionTracker.Callback callback)
    {
        // Tags the view under key 0x7fffffff so isTagMatching can tell when the view has been
        // retagged with another value.
        if(view != null)
            view.setTag(0x7fffffff, s);
        // Weak, so this tracker never keeps the view alive.
        viewRef = new WeakReference(view);
        tag = s;
        listener = callback;
    }

    // 0: gone or retagged, 1: not shown, 2: shown off screen, 3: shown on screen
    final int getVisibilityState()
    {
        int i;
        try
        {
            i = 0;
            View view = (View)viewRef.get();
            if(view == null || !isTagMatching()){
                return i;
            }
            boolean flag = view.isShown();
            boolean flag1;
            i = 1;
            if(!flag){
                return i;
            }
            flag1 = false;
            // Re-read because the view may be collected in between; if so the state is 2.
            view = (View)viewRef.get();
            if(view != null)
            {
                int ai[] = new int[2];
                view.getLocationInWindow(ai);
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                // Only the top-left corner is tested, so a partly clipped view can still report 3.
                flag1 = rect.contains(ai[0], ai[1]);
            }
            if(flag1)
                return 3;
            i = 2;
        }
        catch(Exception exception)
        {
            // A view without a tag fails on toString and lands here as state 0.
            return 0;
        }

        return i;
    }

    final boolean isTagMatching()
    {
        View view;
        view = (View)viewRef.get();
        if(view != null){
            return TextUtils.equals(view.getTag(0x7fffffff).toString(), tag);
        }
        return listener != null;
    }
}
