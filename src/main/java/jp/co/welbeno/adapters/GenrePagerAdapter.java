/*
 * Supplies the pages of a ViewPager from a FragmentConfig obtained from the application object,
 * which is cast to DatabaseActivity. Page i is a fragment of the i-th configured class,
 * instantiated by name with the i-th arguments Bundle and titled by the i-th menu string id. The
 * class list sets the page count, and each BrowserFragment that getItem makes is recorded in
 * currentFragment.
 */
package jp.co.welbeno.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.co.welbeno.activities.DatabaseActivity;
import jp.co.welbeno.factory.FragmentConfig;
import jp.co.welbeno.fragments.BrowserFragment;
import jp.co.raltato.comic.util.Logger;

public final class GenrePagerAdapter extends FragmentPagerAdapter  {

	/**
	 * This is the last BrowserFragment created by getItem, which need not be the page on screen.
	 */
	public BrowserFragment currentFragment;

	private final Context context;
	private final FragmentConfig fragmentFactory;

	public GenrePagerAdapter(FragmentManager fm, Context context){
		super(fm);

		this.context = context;
		this.fragmentFactory = ((DatabaseActivity) context.getApplicationContext()).createFactory();
	}

	// Creates the page fragment for the given position
	@Override
	public Fragment getItem(int position) {

		Logger.logDebug("+ getItem(int)");
		Logger.logVerbose("  position : " + String.valueOf(position));

		final Fragment frag = Fragment.instantiate(
				context,
				fragmentFactory.getFragmentClasses()[position].getName(),
				null
		);

		// getArguments runs with the context on every page creation, and only the entry at this
		// position is used.
		frag.setArguments(fragmentFactory.getArguments(context)[position]);

		if (frag instanceof BrowserFragment) {
			currentFragment = (BrowserFragment) frag;
		}

		return frag;
	}

	// Page count
	@Override
	public int getCount() {
		return fragmentFactory.getFragmentClasses().length;
	}

	// Page title
	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(fragmentFactory.getMenuIds()[position]);
	}

	public Fragment getPageFragment (ViewPager parent, int position) {
		// instantiateItem returns the fragment already added for this position if there is one;
		// otherwise it calls getItem.
		return (Fragment) this.instantiateItem((ViewGroup) parent, position);
	}

	// Item position: always recreate pages
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
