/*
 * Describes the tab menu as three parallel arrays, fragment classes, title resource ids and
 * argument Bundles, where the same index belongs to the same tab. The Bundles are created lazily
 * once and then shared by every caller.
 */
package com.zenbetro.comic.manga.factory;

import android.content.Context;
import android.os.Bundle;

import jp.co.welbeno.factory.FragmentConfig;
import jp.co.welbeno.fragments.ComicTabFragment;
import jp.co.welbeno.fragments.ComicTopFragment;
import jp.co.welbeno.fragments.SearchFragment;
import jp.co.welbeno.fragments.SettingMenuFragment;
import jp.co.welbeno.fragments.VolumeListFragment2;

/**
 *　タブメニューのフラグメントファクトリー
 */
public final class ComicFragmentFactory implements FragmentConfig {
	/**
	 * The order sets the tab order and must match titleResIds index for index.
	 */
	private final static Class<?>[] fragmentClasses = new Class<?>[] {
			ComicTopFragment.class,
			ComicTabFragment.class,
			VolumeListFragment2.class,
			SearchFragment.class,
			SettingMenuFragment.class,
	};
	private final static int[] titleResIds = new int[] {
			2131624569,
			2131624562,
			2131624563,
			2131624565,
			2131624566,
	};
	/**
	 * Stays null until the first getArguments call, then holds the one shared array.
	 */
	private static Bundle[] bundles;

	/**
	 * Synchronized so that concurrent first calls cannot build two different arrays.
	 */
	private synchronized static Bundle[] createBundles() {
		if (bundles == null) {
			// The length follows titleResIds, but each slot is filled by hand, so a sixth tab
			// would need another assignment or its entry stays null.
			bundles = new Bundle[titleResIds.length];
			bundles[0] = new Bundle();
			bundles[1] = new Bundle();
			bundles[2] = new Bundle();
			bundles[3] = new Bundle();
			bundles[4] = new Bundle();
		}
		return bundles;
	}

	@Override
	public Class<?>[] getFragmentClasses() {
		// A copy, so callers cannot reorder the static table.
		return fragmentClasses.clone();
	}

	@Override
	public Bundle[] getArguments(Context context) {
		// The context is ignored, and every call returns the same array with the same Bundle
		// instances.
		return createBundles();
	}

	@Override
	public int[] getMenuIds() {
		return titleResIds.clone();
	}
}
