/*
 * Shows a fixed list of search-type labels in a RecyclerView, one text row per label, all of one
 * view type. The constructor clones the labels, so the caller's array can change without affecting
 * the list.
 */
package jp.co.welbeno.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.welbeno.R;

public final class SearchTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final class SearchTypeViewHolder extends RecyclerView.ViewHolder {
		public final TextView labelView;
		public SearchTypeViewHolder(View itemView) {
			super(itemView);
			labelView = itemView.findViewById(R.id.label_title);
		}
	}

	private final String[] labels;

	public SearchTypeAdapter(String[] labels){
		this.labels = labels.clone();
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SearchTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_type, parent, false));
	}
	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final SearchTypeViewHolder viewHolder = (SearchTypeViewHolder) holder;
		// position indexes labels directly; the count equals labels.length, which keeps it in
		// range.
		viewHolder.labelView.setText(labels[position]);
	}

	@Override public int getItemCount() {
		return labels.length;
	}

	@Override public int getItemViewType(int position) {
		return 1;
	}

}
