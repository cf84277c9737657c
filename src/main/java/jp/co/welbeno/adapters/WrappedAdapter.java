/*
 * Runs the ListableItemAdapter row machinery over an android.widget.Adapter, so that any kind of
 * item can appear between the header and the footer. The superclass list is null here, and every
 * superclass method that reads that list is overridden to read the wrapped adapter with the same
 * header shift. ListableItem entries keep their own type and binding. Any other object gets type
 * 99 and is shown by placing the view from the wrapped adapter's getView into a single-column
 * container.
 */
package jp.co.welbeno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.model.dto.ListableItem;

/**
 * {@link ListableItemAdapter} が {@link ListableItem} の型しか扱えないのに対し任意の型を扱える
 */
public final class WrappedAdapter extends ListableItemAdapter {
    private final Adapter adapter;

    public WrappedAdapter(Adapter adapter) {
        // Passing null is workable only because getItemViewType, onBindViewHolder, getItemCount
        // and getItem2 are all overridden below.
        super(null);
        this.adapter = adapter;
    }

    @Override
    public final int getItemViewType(int position) {
        if (isFooterPosition(position) || isHeaderPosition(position))
            return ListableItem.TYPE_VIEW;

        int offsetPosition = position;
        if (headerView != null)
            offsetPosition--;

        final Object obj = adapter.getItem(offsetPosition);
        // Type 99 marks a non-ListableItem object; onCreateViewHolder maps it to a plain container
        // that keeps single-column layout params.
        if (!(obj instanceof ListableItem)) {
            // ListableItem以外はコンテナに表示する
            return 99;
        }

        return ((ListableItem) obj).getType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 99)
            return new ContainerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comic_grid_container, parent, false));
        return super.onCreateViewHolder(parent, type);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            attachView((ContainerHolder) holder, headerView);
            return;
        } else if (isFooterPosition(position)) {
            attachView((ContainerHolder) holder, footerView);
            return;
        }

        int offsetPosition = position;
        if (headerView != null)
            offsetPosition--;

        final Object obj = adapter.getItem(offsetPosition);
        if (obj instanceof ListableItem) {
            bindItem(holder, (ListableItem) obj);
            return;
        }

        // getView gets no convertView and no parent, so each bind asks for a new view, which then
        // replaces the container's contents.
        final View v = adapter.getView(offsetPosition, null, null);
        attachView((ContainerHolder) holder, v);
    }

    @Override
    public final int getItemCount() {
        // The wrapped adapter's count plus the header and footer rows.
        return adjustCount(adapter.getCount());
    }

    @Override
    public final Object getItem2(int position) {
        if (footerView != null) {
            if (position == getItemCount() - 1)
                return null;
        }
        if (headerView != null) {
            if (position == 0)
                return null;
            position--;
        }
        return adapter.getItem(position);
    }

    /**
     * Count and items come from its own items field, not from ArrayAdapter's storage, so setItems
     * swaps the source without changing the superclass list. Its getView returns null, so only
     * ListableItem entries can be shown through it.
     */
    public static final class ListableArrayAdapter extends ArrayAdapter {

        List<ListableItem> items;

        public ListableArrayAdapter(Context context, List<ListableItem> objects) {
            super(context, 0, objects);
            this.items = objects;
        }

        /**
         * Does not notify any observer; the RecyclerView needs a separate notify call to see the
         * new list.
         */
        public final void setItems(List<ListableItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every position reports ID 0.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
