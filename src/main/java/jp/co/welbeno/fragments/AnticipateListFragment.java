/*
 * Shows a grid with a header row inside a swipe-to-refresh layout, all wrapped in a FrameLayout
 * that stays the fragment's root. inflateListView builds the grid, adds the header and wires up
 * refresh. onCreateView and onConfigurationChanged both call it; on a configuration change the
 * frame's only child is swapped, so the new layout is picked up without replacing the root. A
 * scroll listener allows pull-to-refresh only when the grid is at its very top.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.phots.views.HeaderGridView;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.Api.JsonUtil.Comic;

public class AnticipateListFragment extends ComicBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private final List<Comic> comics = null;
	/**
	 * Root view returned by onCreateView; onConfigurationChanged relies on it already being set.
	 */
	private ViewGroup fragmentLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BaseComicActivity.getObjectGraph().inject(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The old content is removed first; without this the new grid would be stacked over the
		// old one inside the frame.
		fragmentLayout.removeAllViews();
		// grid_comics変更
		View view = inflateListView(inflater);
		fragmentLayout.addView(view);
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentLayout = new FrameLayout(getActivity());

		View view = inflateListView(inflater);
		fragmentLayout.addView(view);
		return fragmentLayout;
	}

	private View inflateListView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_anticipate_list, null);
		// inflateLayout also stores the application in ComicBaseFragment as a side effect.
		ViewGroup header = inflateLayout(inflater, R.layout.fragment_anticipate_list_header);
		HeaderGridView gridView = (HeaderGridView) view.findViewById(R.id.grid_comics);
		gridView.addHeaderView(header);
		Logger.logDebug("+ setHeaderVisibility(1)");
		// Reassigned on every inflate, so the scroll listener below acts on the refresh layout of
		// the current grid rather than a discarded one.
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(this);
		// グリッドの先頭行以外はリフレッシュを抑止
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with row 0 first and its top at 0, refresh is enabled. After scrolling
				// slightly so the top is -12, or when any later row is first, it is disabled. An
				// empty grid counts as 0, so refresh stays enabled.
				int currentScrollPosition = gridView.getChildCount() == 0 ? 0 : gridView.getChildAt(0).getTop();
				refreshLayout.setEnabled(firstVisibleItem == 0 && currentScrollPosition >= 0);
			}
		});
		return view;
	}

	private SwipeRefreshLayout refreshLayout;

	// リスト選択
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks with a negative id are ignored; all other clicks are only logged.
		if (id < 0) {
			return;
		}
		Logger.logDebug("+ onItemClick(AdapterView<?>, View, " + position + ", " + id + ")");
	}
}
