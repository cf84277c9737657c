package com.android.phots.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows header views above its items. Each header fills a whole row: its first cell
 * holds the header at the grid's full width and the other cells of that row stay empty. Headers
 * show even before an adapter is set.
 */
public class HeaderGridView extends GridView {

    private final List<View> headerViews = new ArrayList<>();

    private ListAdapter itemAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header row under the headers added before it.
     */
    public void addHeaderView(View v) {
        headerViews.add(v);
        super.setAdapter(new HeaderAdapter(itemAdapter));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemAdapter = adapter;
        super.setAdapter(adapter == null && headerViews.isEmpty() ? null : new HeaderAdapter(adapter));
    }

    private int columnCount() {
        // Before the first layout an auto-fit grid reports no column count yet.
        return Math.max(1, getNumColumns());
    }

    /**
     * Puts the header rows in front of the items of the wrapped adapter, which may be null.
     */
    private final class HeaderAdapter extends BaseAdapter {
        private final ListAdapter wrapped;

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (wrapped != null) wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (wrapped != null) wrapped.unregisterDataSetObserver(observer);
        }

        private int headerCellCount() {
            return headerViews.size() * columnCount();
        }

        @Override
        public int getCount() {
            return headerCellCount() + (wrapped == null ? 0 : wrapped.getCount());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCellCount()) return null;
            return wrapped.getItem(position - headerCellCount());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCellCount()) return -1;
            return wrapped.getItemId(position - headerCellCount());
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCellCount()) return false;
            return wrapped.isEnabled(position - headerCellCount());
        }

        @Override
        public int getViewTypeCount() {
            return wrapped == null ? 1 : wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled.
            if (position < headerCellCount()) return ITEM_VIEW_TYPE_IGNORE;
            return wrapped.getItemViewType(position - headerCellCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCellCount()) {
                return wrapped.getView(position - headerCellCount(), convertView, parent);
            }
            final int columns = columnCount();
            final View header = headerViews.get(position / columns);
            if (position % columns != 0) {
                // The rest of the row keeps the header's height but shows nothing.
                final View filler = new View(parent.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            final FrameLayout row = new FrameLayout(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Measured across the whole grid instead of one column.
                    final int width = HeaderGridView.this.getMeasuredWidth()
                            - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            row.addView(header);
            return row;
        }
    }
}
