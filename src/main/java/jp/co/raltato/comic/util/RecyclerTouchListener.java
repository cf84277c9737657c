/*
 * Detects taps on RecyclerView items while they are being intercepted. For each intercepted event
 * it finds the topmost child under the touch point, allowing for translation. If a child is hit
 * and a listener is set, the event goes to a gesture detector. When the detector reports a single
 * tap, the child's adapter position goes to the listener, whose return value decides whether the
 * gesture is intercepted.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /** リスナー */
    private final OnItemTapListener listener;
    /** ジェスチャーディテクター */
    private final GestureDetector gestureDetector;

    /**
     * コンストラクタ
     *
     * @param context  {@link android.content.Context}
     * @param listener {@link RecyclerTouchListener.OnItemTapListener}
     */
    public RecyclerTouchListener(final Context context, final OnItemTapListener listener) {
        this.listener = listener;
        // onSingleTapUp returning true makes the detector report a completed single tap as
        // handled, which is what triggers the listener.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onTouchEvent(final RecyclerView rv, final MotionEvent event) {
        // Runs for the rest of a gesture only after interception returned true; it just logs, so
        // the intercepted events go no further.
        Logger.logInfo("+ onTouchEvent()");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent event) {

        Logger.logInfo("+ onInterceptTouchEvent()");

        View childView = null;

        // タップしたViewを取得
        final float x = event.getX();
        final float y = event.getY();
        final int size = rv.getChildCount();

        View view; // 個別アイテムのView
        // Scanning from the last child picks the view drawn on top when children overlap.
        for (int i = size - 1; i >= 0; i--) {
            view = rv.getChildAt(i);

            // Translated children, such as those being animated, are hit-tested where they appear,
            // not at their layout bounds.
            float translationX = view.getTranslationX();
            float translationY = view.getTranslationY();

            if (x >= view.getLeft() + translationX && x <= view.getRight() + translationX &&
                    y >= view.getTop() + translationY && y <= view.getBottom() + translationY) {

                childView = view;
                break;
            }
        }

        // Touches outside every child, or with no listener, are never fed to the detector and are
        // not intercepted.
        if (childView != null && listener != null) {
            if (gestureDetector.onTouchEvent(event)) {
                // Returning the listener's true takes over the rest of the gesture from the child;
                // false lets the child keep handling it.
                return listener.onItemTapped(rv.getChildAdapterPosition(childView));
            }
        }

        return false;
    }

    /**
     * タップの発生を検知するリスナ
     */
    public interface OnItemTapListener {
        /**
         * タップ発生時のコールバック
         *
         * @param position アイテムの位置
         * @return このイベントで他のViewが流用しない場合はtrue
         */
        public boolean onItemTapped(final int position);
    }
}
