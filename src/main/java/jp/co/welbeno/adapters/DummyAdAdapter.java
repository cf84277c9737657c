/*
 * Shows a list of Banner2 banners in a RecyclerView, one image row each, all of one view type. The
 * constructor takes the list and the screen density. Each bind sizes the row's ImageView from the
 * banner height and loads its image URL through Picasso, with one drawable used both while loading
 * and on error.
 */
package jp.co.welbeno.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.welbeno.R;
import jp.evlaDex.Api.JsonUtil.Banner2;

public final class DummyAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final class AdViewHolder extends RecyclerView.ViewHolder {
		public final ImageView banner;
		public AdViewHolder(View itemView) {
			super(itemView);
			banner = itemView.findViewById(R.id.dummy_top_special_bnr);
		}
	}

	private final List<Banner2> items;
	/**
	 * Multiplier that turns banner heights into pixels.
	 */
	private final float density;

	public DummyAdAdapter(List<Banner2> items, float density) {
		this.items = items;
		this.density = density;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dummy_webview_ad, parent, false));
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		final AdViewHolder adHolder = (AdViewHolder) holder;
		Banner2 item = items.get(position);

		ImageView view = adHolder.banner;
		// The height is scaled by density and rounded to the nearest pixel: height 150 at density
		// 2.0 gives 300.5, which the cast makes 300. The view's current width is kept.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams().width, (int) (item.height * density + 0.5f));
		view.setLayoutParams(params);

		// A null or empty URL skips the load.
		if (!TextUtils.isEmpty(item.imageUrl)) {
			// load the banner image with a placeholder and an error image
			Picasso.with(view.getContext())
					.load(item.imageUrl)
					.placeholder(R.drawable.thumb_null_320x150)
					.error(R.drawable.thumb_null_320x150)
					.into(view, new Callback() {
						@Override public void onSuccess() {
						}

						@Override public void onError() {
						}
					});
		}
	}

	@Override public int getItemCount() {
		return items.size();
	}

	@Override public int getItemViewType(int position) {
		return 1;
	}
}
