/*
 * A 1 by 1, non-clickable view placed in a parent to detect when that parent has been viewable
 * long enough. While attached, it listens to the ViewabilityMonitor of its parent. It fires
 * onViewable once consecutive checks at or above minVisibleRatio span requiredDuration, then stops
 * listening. Detaching resets the count, posts onDetached and stops listening.
 */
package com.amoad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class VisibilityProbeView extends View implements ViewabilityMonitor.ViewabilityListener
{
    static final String TAG = "bi";
    private int consecutiveVisibleCount;
    private final ProbeListener listener;
    private final double minVisibleRatio;
    private final long requiredDuration;
    private ViewabilityMonitor tracker;

    VisibilityProbeView(Context context, double minVisibleRatio, long requiredDuration, ProbeListener listener)
    {
        super(context);
        this.minVisibleRatio = minVisibleRatio;
        this.requiredDuration = requiredDuration;
        this.listener = listener;
        setClickable(false);
        setLayoutParams(new ViewGroup.LayoutParams(1, 1));
    }

    private void unregisterTracker()
    {
        // The field is cleared before removal, so a second call is a no-op.
        ViewabilityMonitor viewabilitymonitor = tracker;
        tracker = null;
        if(viewabilitymonitor != null)
            viewabilitymonitor.removeListener(this);
    }

    @Override
    public final void onViewabilityChecked(View view, float visibleRatio)
    {
        if(visibleRatio < minVisibleRatio)
        {
            consecutiveVisibleCount = 0;
            return;
        }
        // Tests the count before incrementing. With a 100 ms interval and requiredDuration 1000,
        // it fires on the 11th consecutive qualifying check; a requiredDuration of 0 fires on the
        // first.
        if(consecutiveVisibleCount++ * ViewabilityMonitor.INTERVAL_MILLIS >= requiredDuration)
        {
            post(new Runnable() {

                public final void run()
                {
                    listener.onViewable(VisibilityProbeView.this);
                }
            });
            // Unregistering makes onViewable fire at most once per attachment.
            unregisterTracker();
        }
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // With a parent that is not a View, no monitor is registered and onViewable never fires.
        if(getParent() instanceof View)
        {
            tracker = ViewabilityMonitor.forView((View)getParent());
            tracker.addListener(this);
        }
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        consecutiveVisibleCount = 0;
        post(new Runnable() {

            public final void run()
            {
                listener.onDetached(VisibilityProbeView.this);
            }
        });
        unregisterTracker();
    }

    interface ProbeListener
    {

        void onDetached(VisibilityProbeView visibilityprobeview);

        void onViewable(VisibilityProbeView visibilityprobeview);
    }

}
