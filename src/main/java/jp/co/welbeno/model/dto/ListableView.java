/*
 * List item wrapping an already built View, reported as TYPE_VIEW and returned as-is by getView.
 */
package jp.co.welbeno.model.dto;

import android.view.View;

public class ListableView implements ListableItem {
    private final View mView;

    public ListableView(final View view) {
        this.mView = view;
    }

    @Override
    public int getType() {
        return ListableItem.TYPE_VIEW;
    }

    public View getView() {
        return mView;
    }
}
