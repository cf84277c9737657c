/*
 * Builds the entries of the comic settings menu: a title, a separator, then six items whose labels
 * are read from string resources through the Activity given to setActivity. setActivity must be
 * called before getMenuItems.
 */
package com.zenbetro.comic.manga.factory;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.factory.ISettingMenuFactory;
import jp.co.raltato.comic.util.Logger;

/**
 *	コミック設定メニュー画面 メニューアイテムを生成する.
 */

public final class ComicSettingMenuFactory implements ISettingMenuFactory {

	/**
	 * If getMenuItems is called while this is still null, it throws a NullPointerException.
	 */
	Activity activity = null;

	/* 
	 * @see jp.co.welbeno.factory.ISettingMenuFactory#setActivity(android.app.Activity)
	 */
	@Override
	public void setActivity(Activity act) {
		activity = act;
	}

	/* 
	 * @see jp.co.welbeno.factory.ISettingMenuFactory#getMenuItems()
	 */
	@Override
	public List<SettingMenuEntry> getMenuItems() {

		Logger.logDebug("+ ISettingMenuFactoryMangamiComic getMenuItems");

		// A new list is built on every call, so each caller gets its own entries.
		List<SettingMenuEntry> list = new ArrayList<SettingMenuEntry>();

		list.add(new SettingMenuTitle());
		list.add(new SettingMenuSeparator());

		// The second argument values are 0, 1, 3, 4, 5 and 6, with no entry for 2.
		list.add(new SettingMenuItem(activity.getString(2131624509), 0));
		list.add(new SettingMenuItem(activity.getString(2131624514), 1));
		list.add(new SettingMenuItem(activity.getString(2131624512), 3));
		list.add(new SettingMenuItem(activity.getString(2131624510), 4));
		list.add(new SettingMenuItem(activity.getString(2131624508), 5));
		list.add(new SettingMenuItem(activity.getString(2131624511), 6));
		
		return list;
	}

}
