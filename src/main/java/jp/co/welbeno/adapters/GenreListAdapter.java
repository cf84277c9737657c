/*
 * Lists genres as rows of a vertical RecyclerView, each row holding a horizontal list of that
 * genre's comics, with an optional header view on top and an optional footer view at the bottom.
 * Genre data comes from a wrapped android.widget.Adapter whose items are GenreItem, and positions
 * shift by one when a header is set. Genre rows use view type 1; the header and footer use type 2,
 * which only hosts the supplied view in a container. Tapping "more" or a comic sends a command URI
 * to the listener field.
 */
package jp.co.welbeno.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerTouchListener;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.GenreItem;
import jp.evlaDex.Api.JsonUtil.GenreList;

public final class GenreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Receives every navigation URI and is called without a null check, so it must be set before
	 * the user taps.
	 */
	public UriCommandHandler.CommandListener listener;
	/**
	 * The last parent passed to onCreateViewHolder; binding reads its context and resources.
	 */
	ViewGroup parent;

	/**
	 * Supplies the genre count and the GenreItem for each genre row.
	 */
	private Adapter adapter;
	private View headerView, footerView;

	public GenreListAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Lets a List of GenreItem serve as the wrapped Adapter. Only the count and item lookup are
	 * used here: getView returns null and every id is 0.
	 */
	public static final class ItemArrayAdapter extends ArrayAdapter {
		public List<GenreItem> items;

		public ItemArrayAdapter(Context context, List<GenreItem> items) {
			super(context, 0, items);
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	/**
	 * comicData is made once per holder and reused, with its items replaced on each bind that has
	 * comics; comicAdapter and tapListener are replaced on those binds too.
	 */
	public static final class GenreViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
		public final View divider;
		public final RecyclerView comicList;
		public final TextView title, moreButton;
		public final WrappedAdapter.ListableArrayAdapter comicData;
		public WrappedAdapter comicAdapter;
		public RecyclerTouchListener tapListener;

		public GenreViewHolder(View itemView) {
			super(itemView);

			this.comicList = itemView.findViewById(R.id.list_genre_comics);
			this.title = itemView.findViewById(R.id.genre_title);
			this.moreButton = itemView.findViewById(R.id.btn_more_comics);
			this.divider = itemView.findViewById(R.id.line_view);

			this.comicData = new WrappedAdapter.ListableArrayAdapter(itemView.getContext(), null);
		}
	}

	public static final class ContainerViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
		public final ViewGroup container;

		public ContainerViewHolder(View itemView) {
			super(itemView);
			container = (ViewGroup) itemView;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		this.parent = parent;

		switch (viewType){
			case 1:
				GenreViewHolder holder
					= new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_list_item, parent, false));
				// A horizontal layout manager is set once, at creation, so recycled holders keep
				// it.
				holder.comicList.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
				return holder;
			case 2:
				return new ContainerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_grid_container, parent, false));
		}

		// Only types 1 and 2 come from getItemViewType.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int rawPosition) {

		if (isHeaderPosition(rawPosition)) {
			bindContainer((ContainerViewHolder) holder, headerView);
			return;
		} else if (isFooterPosition(rawPosition)) {
			bindContainer((ContainerViewHolder) holder, footerView);
			return;
		}

		// Example: with a header, raw position 3 reads genre 2 of the source.
		int position = (headerView == null) ?  rawPosition : rawPosition - 1;

		final GenreViewHolder genreHolder = (GenreViewHolder) holder;

		genreHolder.divider.setVisibility(View.VISIBLE);
		// The divider is hidden on the row just before the last. With a header, a footer and 5
		// genres the count is 7, so raw position 5, the last genre, loses its divider.
		if(rawPosition == getItemCount() - 2){
			genreHolder.divider.setVisibility(View.GONE);
		}

		final GenreItem genre = (GenreItem) adapter.getItem(position);

		final List<ListableItem> list = new ArrayList<>();
		// Each Comic is retyped in place as a genre-list item before it is added to the row's
		// list.
		for (final Comic comic : genre.comics) {
			comic.type = ListableItem.TYPE_GENRE_LIST_COMIC;
			list.add(comic);
		}

		genreHolder.title.setText(genre.name);

		// The title color follows the genre type. Types not named here leave the color unchanged.
		switch (GenreList.GenreTypeMapper.toGenreType(genre.id)) {
			case GENRE_TYPE_LOVE:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_love));
				break;
			case GENRE_TYPE_ADVENTURE:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_adventure));
				break;
			case GENRE_TYPE_GAG:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_gag));
				break;
			case GENRE_TYPE_MYSTERY:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_horror));
				break;
			case GENRE_TYPE_GOURMET:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_gourmet));
				break;
			case GENRE_TYPE_EVERYDAY:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_life));
				break;
			case GENRE_TYPE_SPORTS:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_sport));
				break;
			case GENRE_TYPE_NOVEL:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_novel));
				break;
			case GENRE_TYPE_BL:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_bl));
				break;
			case GENRE_TYPE_TL:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_tl));
				break;
			case GENRE_TYPE_NONE:
				genreHolder.title.setTextColor(parent.getResources().getColor(R.color.text_genre_other));
				break;
			default:
				break;
		}

		// With no comics, this bind does not set up the comic list, the more button or tap
		// handling.
		if (list.size() > 0) {
			genreHolder.comicData.items = list;

			// A new WrappedAdapter is made each bind over the holder's shared comicData.
			genreHolder.comicAdapter = new WrappedAdapter(genreHolder.comicData);
			genreHolder.comicList.setAdapter(genreHolder.comicAdapter);

			genreHolder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Preferences.getInstance().writeInt("category_id", genre.id);
					Preferences.getInstance().writeString("category_title", genre.name);
					listener.onCommand(Uri.parse(parent.getContext().getString(R.string.app_command_scheme) + "://" + parent.getContext().getString(R.string.app_authority) + "/genre"));
				}
			});

			// A rebound holder drops the listener of its previous bind, so one tap opens one comic.
			if (genreHolder.tapListener != null) {
				genreHolder.comicList.removeOnItemTouchListener(genreHolder.tapListener);
			}
			genreHolder.tapListener = new RecyclerTouchListener( parent.getContext() ,new RecyclerTouchListener.OnItemTapListener() {
				@Override
				public boolean onItemTapped(int position) {
					Logger.logDebug("+ onItemClick(AdapterView<?>, View, " + position + ")");
					// Positions past the list captured at this bind are ignored. Both paths return
					// false.
					if (list.size() <= position) {
						return false;
					}
					final Comic comic = (Comic) list.get(position);
					listener.onCommand(Uri.parse(ShareUtils.getComicUrl(parent.getContext(), comic.id)));
					return false;
				}
			});
			genreHolder.comicList.addOnItemTouchListener(genreHolder.tapListener);
		}
	}

	/**
	 * A header adds a row at position 0 and shifts every genre down by one. The view gets
	 * match-parent layout params.
	 */
	public void setHeaderView(View view) {
		headerView = view;
		headerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private boolean isHeaderPosition(int position) {
		return (headerView != null) && (position == 0);
	}

	/**
	 * A footer adds one row after the last genre.
	 */
	public void setFooterView(View view) {
		footerView = view;
		footerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private boolean isFooterPosition(int position) {
		return (footerView != null) && (position ==  getItemCount()  - 1);
	}

	/**
	 * A view can have only one parent, so it is detached from any earlier container. The container
	 * is then emptied so it holds just this view.
	 */
	private static void bindContainer(ContainerViewHolder holder, View view) {
		if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		holder.container.removeAllViews();
		holder.container.addView(view);
	}


	// 1: genre row, 2: header or footer container
	@Override
	public int getItemViewType(int position) {

		if (isFooterPosition(position) || isHeaderPosition(position)) {
			return 2;
		}

		return 1;
	}

	@Override
	public int getItemCount() {
		// Example: 4 genres with a header and a footer give 6 rows.
		int count = adapter.getCount();
		if (footerView != null) count++;
		if (headerView != null) count++;
		return count;
	}

}
