/*
 * Reports the first child's top offset on every scroll and asks canLoadMore when the list nears
 * its end. It alternates between watching for the item count to exceed the last recorded maximum
 * and checking for the end. It returns to watching only when canLoadMore returns true.
 */
package jp.co.welbeno.scroll;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.welbeno.recycler.ListPositionHelper;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // Highest item count seen while waiting for new items to arrive
    private int maxItemCount = 0;

    private boolean watching = true;

    private int pageCount = 1;

    private ListPositionHelper positionHelper = null;

    public EndlessScrollListener() {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int topOffset = 0;
        // The offset is 0 without a RecyclerView or children, and it is reported before any other
        // check.
        if (recyclerView != null && recyclerView.getChildCount() != 0) {
            topOffset = recyclerView.getChildAt(0).getTop();
        }
        onScrollOffsetChanged(topOffset);

        if (recyclerView == null) {
            return;
        }
        if (positionHelper == null) {
            if (recyclerView == null) {
                throw new NullPointerException("Recycler View is null");
            }
            positionHelper = new ListPositionHelper(recyclerView);
        }
        // While watching, nothing else happens until the adapter holds more items than recorded;
        // end checks resume on the next scroll.
        if (watching) {
            int firstTotalItemCount = positionHelper.getItemCount();
            if (firstTotalItemCount > maxItemCount) {
                watching = false;
                maxItemCount = firstTotalItemCount;
            }

            return;
        }

        int totalItemCount = positionHelper.getItemCount();
        int visibleItemCount = recyclerView.getChildCount();
        int firstVisibleItem = positionHelper.findFirstVisiblePosition();

        // Triggers when the items beyond the visible ones number no more than the first visible
        // position plus 20; for example, 100 items, 10 visible and first at 70 give 90 ≤ 90.
        // pageCount rises on each trigger, even when canLoadMore refuses.
        if (!watching && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 20)) {
            // You can load new items

            pageCount++;

            if (canLoadMore()) {
                watching = true;
            }
        }
    }

    public abstract boolean canLoadMore();

    public abstract void onScrollOffsetChanged(int offset);

    /**
     * Resets the pagination state.
     */
    public final void reset() {
        // Dropping the helper makes the next scroll rebuild it from the current layout manager.
        maxItemCount = 0;
        watching = true;
        pageCount = 1;
        positionHelper = null;
    }
}
