/*
 * Shows the settings menu as a list in a tab, with the menu items, adapter and click listener all
 * supplied through the injected ISettingMenuFactory. onCreate injects the factory and gives it the
 * activity, and onCreateView builds the menu inside a FrameLayout holder. Each configuration
 * change empties the holder and builds the menu again, and becoming visible records a screen view.
 */
package jp.co.welbeno.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import javax.inject.Inject;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.welbeno.factory.ISettingMenuFactory;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class SettingMenuFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Reassigned by every setupMenu call, so it points at the most recently inflated list.
	 */
	public ListView menuList;
	private ViewGroup container;

	@Inject ISettingMenuFactory menuFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must happen here, before setActivity and before onCreateView uses menuFactory.
		BaseComicActivity.getObjectGraph().inject(this);

		menuFactory.setActivity(getActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each configuration change replaces the menu layout in the container and builds a new
		// adapter.
		container.removeAllViews();
		setupMenu(inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.container = new FrameLayout(getActivity());

		setupMenu(inflater);

		return this.container;
	}

	private void setupMenu(LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.fragment_settings_menu, null);

		// The layout is added to the holder, not swapped in; onConfigurationChanged empties the
		// holder before calling this.
		container.addView(layout);

		menuList = (ListView) layout.findViewById(R.id.list_menu);

		// One list instance is shared by the adapter, the click listener and getFirstItem.
		List<ISettingMenuFactory.SettingMenuEntry> menuItems = menuFactory.getMenuItems();
		ISettingMenuFactory.SettingMenuAdapter adapter =
				new ISettingMenuFactory.SettingMenuAdapter(getActivity(), menuItems);

		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(
				ISettingMenuFactory.SettingMenuClickListeners.createClickListener(menuItems, getActivity()));

		ISettingMenuFactory.SettingMenuHelper.getFirstItem(menuItems);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only a change to visible records a screen view.
		if (!isVisibleToUser) {
			return;
		}

		TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this),
				TrackingManager.ActionType.SCREEN, "");
	}

	@Override
	public final void onRefresh() {
	}
}
