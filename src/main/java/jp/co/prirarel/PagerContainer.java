package jp.co.prirarel;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    private boolean scrolling = false;

    private final Point centerOffset = new Point();
    private final Point touchDownPoint = new Point();
    private ViewPager viewPager;

    public PagerContainer(final Context context) {
        super(context);
        setup();
    }

    public PagerContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PagerContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // Lets children draw outside this container's bounds.
        setClipChildren(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            // Child 0 must be a ViewPager. A missing or wrong child is reported as an
            // IllegalStateException.
            viewPager = (ViewPager) getChildAt(0);
            //noinspection deprecation
            viewPager.setOnPageChangeListener(this);
        } catch (final Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        // E.g. a 400×200 container gives a centre of (200, 100).
        centerOffset.x = width / 2;
        centerOffset.y = height / 2;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        //We capture any touches and map them to the viewPager
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down point is stored once per gesture and reused for all of its later events.
            touchDownPoint.x = (int) ev.getX();
            touchDownPoint.y = (int) ev.getY();
        }

        // Every event in a gesture is shifted by the same amount, so the down point lands at the
        // centre and relative motion is kept. With centre (200, 100) and a down at (50, 100), the
        // offset is (150, 0).
        ev.offsetLocation(centerOffset.x - touchDownPoint.x, centerOffset.y - touchDownPoint.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public final void onPageSelected(final int position) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        //Force the container to redraw on scrolling.
        if (scrolling) {
            invalidate();
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // Any state but idle counts as scrolling. The three-argument method redraws only while this
        // flag is set.
        scrolling = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
