/*
 * Pages a tutorial in which each page is a TutorialPageFragment built from the same index of three
 * parallel arrays given through setData. getItem packs the title, message, image id, page index
 * and page total into the fragment's arguments and hands it the shared click listener. The page
 * count comes from the messages array, so setData must run before the pager asks for pages.
 */
package jp.co.welbeno.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.co.welbeno.fragments.TutorialPageFragment;
import jp.co.raltato.comic.util.Logger;

public final class ExplanationPagerAdapter extends FragmentStatePagerAdapter {

	public View.OnClickListener clickListener;

	private int[] images;
	private String[] messages;
	private String[] titles;

	public ExplanationPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	/**
	 * The arrays are cloned, so later edits to the caller's arrays do not change the pages. titles
	 * and images need at least as many entries as messages, or getItem goes out of bounds.
	 */
	public void setData(String[] titles, String[] messages, int[] images) {
		this.titles = titles.clone();
		this.messages = messages.clone();
		this.images = images.clone();
	}

	// Creates the page fragment for the given position
	@Override
	public Fragment getItem(int position) {
		final TutorialPageFragment fragment = new TutorialPageFragment();
		final Bundle bundle = new Bundle(3);

		bundle.putString("extra_title", titles[position]);
		bundle.putString("extra_message", messages[position]);
		bundle.putInt("extra_image", images[position]);
		bundle.putInt("extra_page_num", position);
		bundle.putInt("extra_pages_num", messages.length);
		fragment.setArguments(bundle);
		// The listener is copied when the page is created, so assigning clickListener later
		// reaches only pages created afterwards.
		fragment.clickListener = clickListener;
		return fragment;
	}

	// Page count
	@Override
	public int getCount() {
		return messages.length;
	}

	// Item position: always recreate pages
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// Destroys the page item
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		Logger.logDebug("+ destroyItem(ViewGroup, int, Object)");
		if (object instanceof Fragment) {
			System.gc();
		}
	}
}
