/*
 * Finds positions in a RecyclerView through the layout manager captured at construction, measuring
 * along whichever axis that manager scrolls.
 */
package jp.co.welbeno.recycler;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class ListPositionHelper {
	private final RecyclerView recyclerView;
	private final RecyclerView.LayoutManager layoutManager;

	public ListPositionHelper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// Captured once, so a layout manager set on the view later is not seen;
		// findFirstVisiblePosition needs this to be non-null.
		this.layoutManager = recyclerView.getLayoutManager();
	}

	public final int getItemCount() {
		// Reports 0 when either the layout manager or the adapter is missing.
		if (layoutManager != null) {
			RecyclerView.Adapter adapter = recyclerView.getAdapter();

			if (adapter != null) {
				return adapter.getItemCount();
			}
		}

		return 0;
	}

	private OrientationHelper getOrientationHelper() {
		return this.layoutManager.canScrollVertically()?OrientationHelper.createVerticalHelper(this.layoutManager):OrientationHelper.createHorizontalHelper(this.layoutManager);
	}

	// Position of the first child that overlaps the visible area, or -1 if there is none
	public final int findFirstVisiblePosition() {
		int childCount = this.layoutManager.getChildCount();
		OrientationHelper orientationHelper = this.getOrientationHelper();
		int start = orientationHelper.getStartAfterPadding();
		int end = orientationHelper.getEndAfterPadding();
		// With no children the loop does not run and -1 is returned.
		int next = childCount > 0?1:-1;
		View closestChild = null;

		for (int i = 0; i != childCount; i += next) {
			View child = this.layoutManager.getChildAt(i);
			int childStart = orientationHelper.getDecoratedStart(child);
			int childEnd = orientationHelper.getDecoratedEnd(child);
			// A child counts if any part overlaps the padded area; with start 0 and end 1000, a
			// child spanning -50 to 100 is chosen.
			if (childStart < end && childEnd > start) {
				closestChild = child;
				break;
			}
		}

		return closestChild == null?-1:recyclerView.getChildAdapterPosition(closestChild);
	}
}
