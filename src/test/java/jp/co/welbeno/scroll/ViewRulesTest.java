/*
 * Checks two of the app's views under Robolectric by measuring and laying them out by hand.
 * NonSwipeViewPager must ignore a dragged swipe yet move on setCurrentItem. HeaderGridView, with
 * three columns, must lay its header across a full row, fill the rest of that row with disabled
 * cells and start the adapter's items on the next row.
 */
package jp.co.welbeno.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.phots.views.HeaderGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.prirarel.NonSwipeViewPager;

/** The app's own views that the jobs rest on: the main pager pages only by its tabs; the anticipate grid's header. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A swipe leaves the main pager on its page; setCurrentItem (the tab buttons) still pages. */
    @Test
    public void mainPagerPagesOnlyByTabs() {
        // A set-up activity gives the pager a window to be attached to as content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NonSwipeViewPager pager = new NonSwipeViewPager(activity, null);
        // Two plain pages; each page view is its own key, so isViewFromObject is an identity
        // check.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return 2;
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        activity.setContentView(pager);
        // Gives the pager a 400x400 size before any touch event arrives.
        layout(pager, 400, 400);

        // The gesture drags left from x=350 to x=50 at y=200 in 50 px steps, a 300 px swipe, and
        // the pager must still be on page 0 afterwards.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 200, 0));
        for (int x = 300; x >= 50; x -= 50) {
            // t += 10 advances the time before use, so the six moves are at t+10 to t+60 and the
            // UP is at t+70.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 200, 0));
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    /** The header fills the first row, with or without items; items start on the next row; header cells take no taps. */
    @Test
    public void headerFillsFirstRow() {
        HeaderGridView grid = new HeaderGridView(context);
        grid.setNumColumns(3);
        TextView header = new TextView(context);
        header.setText("header");
        grid.addHeaderView(header);
        layout(grid, 300, 600);
        // Child 0 is the row wrapper that holds the header, so the header sits one level down; its
        // width of 300 shows that it spans all three 100 px columns.
        assertSame(header, ((ViewGroup) grid.getChildAt(0)).getChildAt(0));
        assertEquals(300, header.getWidth());

        // Four items after a header in 3 columns: positions 0 to 2 are the header row (the header
        // plus two filler cells) and 3 to 6 are a to d, so getCount is 7 and child 3 shows "a".
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, List.of("a", "b", "c", "d")));
        layout(grid, 300, 600);
        assertSame(header, ((ViewGroup) grid.getChildAt(0)).getChildAt(0));
        assertEquals("a", ((TextView) grid.getChildAt(3)).getText().toString());
        // The filler cell at position 1 takes the header's height, so the first row stays even.
        assertEquals(header.getHeight(), grid.getChildAt(1).getHeight());
        assertFalse(grid.getAdapter().isEnabled(1));
        // Header positions report id -1.
        assertEquals(-1, grid.getItemIdAtPosition(0));
        assertEquals(7, grid.getCount());
    }

    /**
     * Runs the measure and layout passes at an exact size, since the test never waits for a frame
     * to lay the views out.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
