/*
 * Lets a user drag a view away with a touch swipe. Moves past the touch slop translate and fade
 * the view; on release, a long enough drag or a fling dismisses it, and otherwise it springs back.
 * Per-gesture state (start point, last offsets, velocity tracker and swiping flag) is set on DOWN,
 * updated on MOVE and cleared on UP or CANCEL, and swiping happens only when a dismiss callback
 * exists. Callbacks are posted to a main-looper handler, and a release that is not a swipe reports
 * its position as a tap instead.
 */
package com.ad.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

class SwipeDismissTouchListener
        implements View.OnTouchListener
{
    private static final String TAG = "com.a.a.dc";

    final Object token;
    final View view;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int touchSlop;
    private final long animDuration;
    private final PositionListener positionListener;
    final DismissCallback dismissCallback;

    final Handler handler;

    /**
     * Slop offsets fixed when a swipe starts and subtracted from every later translation.
     */
    private int offsetX;
    private int offsetY;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    /**
     * The last drag distance recorded while swiping; it is added to each incoming event's location
     * at the top of onTouch and zeroed at the end of a gesture.
     */
    private float deltaX;
    private float deltaY;
    private boolean swiping;

    /**
     * Receives the release point, in view coordinates, for a tap that was not a swipe.
     */
    interface PositionListener
    {
        void onPosition(float x, float y);
    }

    /**
     * onMove is posted once when a swipe begins, onDismiss after the view animates back to rest,
     * and onDismissed after a dismissal's collapse ends.
     */
    interface DismissCallback {
        void onMove();

        void onDismiss();

        void onDismissed();
    }

    SwipeDismissTouchListener(View view, PositionListener positionListener, DismissCallback dismissCallback)
    {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(view.getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // The fling floor is sixteen times the platform minimum, so only fast flings count.
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        animDuration = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.view = view;
        token = null;
        this.positionListener = positionListener;
        this.dismissCallback = dismissCallback;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent motionEvent) {
        try {
            motionEvent.offsetLocation(deltaX, deltaY);

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // Clamping to 1 keeps the alpha divisions and the half-size tests valid for a view
            // that has not been measured.
            if (viewWidth < 1) {
                viewWidth = 1;
            }
            if (viewHeight < 1) {
                viewHeight = 1;
            }

            switch (motionEvent.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN: {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    if (dismissCallback != null) {
                        // The tracker exists only when swiping is possible, and its presence marks
                        // a gesture this listener is following.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    }
                    // Returning false lets the view's own onTouchEvent handle the press as well.
                    return false;
                }

                case MotionEvent.ACTION_UP: {
                    boolean performClick = false;

                    float x = motionEvent.getX();
                    float y = motionEvent.getY();

                    if (dismissCallback != null && velocityTracker != null) {
                        float deltaX = motionEvent.getRawX() - downX;
                        float deltaY = motionEvent.getRawY() - downY;
                        velocityTracker.addMovement(motionEvent);
                        // Units of 1000 give velocities in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();
                        float absVelocityX = Math.abs(velocityX);
                        float absVelocityY = Math.abs(velocityY);
                        boolean dismiss = false;
                        // Distance rule: a view 300 wide dismisses once the drag passes 150 pixels
                        // horizontally, and because of integer halving a 301-wide view also uses
                        // 150.
                        if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                            dismiss = true;
                        }
                        if (Math.abs(deltaY) > viewHeight / 2 && swiping) {
                            dismiss = true;
                        }
                        // Both axis speeds must be in range, so a purely horizontal fling with
                        // little vertical speed never qualifies.
                        if (!dismiss
                            && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                            && minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity
                            && swiping)
                        {
                            // A fling dismisses when it follows the drag direction on at least one axis.
                            dismiss = (velocityX < 0) == (deltaX < 0)
                                    || (velocityY < 0) == (deltaY < 0);
                        }
                        if (dismiss) {
                            // Flies the view out to twice the drag and fades it. When that ends,
                            // the height collapses to 1 pixel under the height and end listeners,
                            // which then restore the view and post onDismissed.
                            view.animate()
                                    .translationX(deltaX * 2)
                                    .translationY(deltaY * 2)
                                    .alpha(0)
                                    .setDuration(animDuration)
                                    .setListener(
                                      new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationEnd(Animator animator) {
                                            try {
                                                if (dismissCallback != null) {
                                                    ViewGroup.LayoutParams lp
                                                            = view.getLayoutParams();
                                                    // Saved before the collapse so the end listener can
                                                    // put the height back.
                                                    final int originalHeight = view.getHeight();
                                                    ValueAnimator collapseAnimator = ValueAnimator
                                                        .ofInt(originalHeight, 1)
                                                        .setDuration(animDuration);
                                                    collapseAnimator.addListener(
                                                      new DismissEndListener(SwipeDismissTouchListener.this, lp, originalHeight));
                                                    collapseAnimator.addUpdateListener(
                                                      new HeightUpdateListener(SwipeDismissTouchListener.this, lp)
                                                    );
                                                    collapseAnimator
                                                            .start();

                                                }
                                            }
                                            catch (Throwable e) { Logger.logError(e); }
                                        }
                                    });
                        } else {
                            // A released swipe that falls short springs back; a plain tap runs no
                            // animation.
                            if (swiping) {
                                view.animate()
                                        .translationX(0)
                                        .translationY(0)
                                        .alpha(1)
                                        .setDuration(animDuration)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public final void onAnimationEnd(Animator animator) {
                                                handler.post(new SafeTask() {
                                                    @Override
                                                    final void execute() {
                                                        dismissCallback.onDismiss();
                                                    }
                                                });
                                            }
                                        });
                            }
                        }

                        // Returns the tracker to the pool; null marks that no gesture is in
                        // progress.
                        this.velocityTracker.recycle();
                        velocityTracker = null;
                        // A swipe consumes the release and suppresses the tap report below.
                        performClick = dismiss || swiping;
                    }

                    if (!(performClick) && positionListener != null) {
                        // Accepts taps within the view grown by the slop on each side; for
                        // example, width 300 and slop 8 accept x from -8 to 308.
                        if(-touchSlop <= x && x <= viewWidth + touchSlop
                           && -touchSlop <= y && y <= viewHeight + touchSlop)
                        {
                            positionListener.onPosition(x, y);
                            performClick = true;
                        }
                    }

                    // Clears the gesture state so the next DOWN starts fresh, whichever path was
                    // taken above.
                    deltaX = 0;
                    deltaY = 0;
                    downX = 0;
                    downY = 0;
                    swiping = false;

                    return performClick;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Without the tracker from DOWN, moves are left to the view.
                    if (dismissCallback == null || velocityTracker == null) {
                        return false;
                    }

                    boolean wasSwiping = swiping;

                    velocityTracker.addMovement(motionEvent);
                    float deltaX = motionEvent.getRawX() - downX;
                    float deltaY = motionEvent.getRawY() - downY;
                    // Crossing the slop on either axis starts the swipe, and later moves keep
                    // swiping even if they come back inside the slop.
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)
                    {
                        swiping = true;
                        // Subtracts the slop in the drag direction, on each axis that passed it,
                        // once when the drag begins, so the view does not jump; e.g. deltaX 10
                        // and slop 8 translate by 2.
                        if (!wasSwiping) {
                            offsetX = Math.abs(deltaX) > touchSlop ? (deltaX > 0 ? touchSlop : -touchSlop) : 0;
                            offsetY = Math.abs(deltaY) > touchSlop ? (deltaY > 0 ? touchSlop : -touchSlop) : 0;
                        }

                        // Keeps ancestors such as scroll containers from taking over the rest of
                        // the gesture.
                        view.getParent()
                            .requestDisallowInterceptTouchEvent(true);

                        // Sends the view a cancel copy of the event, keeping the pointer index
                        // bits, so the view drops any press or long-press it had started.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(
                            MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                        );
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    if (swiping) {
                        this.deltaX = deltaX;
                        this.deltaY = deltaY;
                        view.setTranslationX(deltaX - offsetX);
                        view.setTranslationY(deltaY - offsetY);
                        // Alpha multiplies one clamped factor per axis: width 200 and deltaX 100
                        // give 1 - 100*0.5/200 = 0.75, and a drag of a full width leaves 0.5.
                        view.setAlpha(Math.max(0f, Math.min(1f,
                            1f - Math.abs(deltaX) * .5f / viewWidth)) * Math.max(0f, Math.min(1f,
                            1f - Math.abs(deltaY) * .5f / viewHeight)
                        ));

                        // onMove fires only on the move that started the swipe.
                        if (!wasSwiping) {
                            handler.post(new SafeTask() {
                                @Override
                                final void execute() {
                                    dismissCallback.onMove();
                                }
                            });
                        }

                        // Consuming swipe moves keeps the view from also reacting to them.
                        return true;
                    }

                    return false;
                }

                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancel with a tracker always springs the view back and posts onDismiss,
                    // even if no swipe had started.
                    if (dismissCallback == null || velocityTracker == null) {
                        return false;
                    }

                    view.animate()
                        .translationX(0)
                        .translationY(0)
                        .alpha(1)
                        .setDuration(animDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animator) {
                                handler.post(new SafeTask() {
                                    @Override
                                    final void execute() {
                                        dismissCallback.onDismiss();
                                    }
                                });
                            }
                        });

                    velocityTracker.recycle();
                    velocityTracker = null;

                    deltaX = 0;
                    deltaY = 0;
                    downX = 0;
                    downY = 0;
                    swiping = false;

                    return false;
                }
                default: {
                    return false;
                }
            }
        }
        catch (Throwable e) { Logger.logError(e); }
        // Reached after any throwable is logged, so a failure reports the event as unhandled.
        return false;
    }
}
