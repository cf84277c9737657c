/*
 * Declares the app-wide Dagger graph. It lists every activity, service, fragment and manager that
 * may be member-injected, and provides a slide menu factory, a setting menu factory and a named
 * fragment class. All three providers are @Singleton, so each graph reuses one result per binding.
 */
package com.zenbetro.comic.manga.module;

import com.zenbetro.comic.manga.factory.ComicSettingMenuFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import jp.co.welbeno.activities.GenreComicsActivity;
import jp.co.welbeno.activities.MainActivity;
import jp.co.welbeno.activities.PageViewerActivity;
import jp.co.welbeno.activities.SearchListActivity;
import jp.co.welbeno.activities.VolumeListActivity;
import jp.co.welbeno.ad.AdInfoUpdateService;
import jp.co.welbeno.ad.AppAdInfoUpdateService;
import jp.co.welbeno.content.ComicInfoUpdateService;
import jp.co.welbeno.content.VolumeDownloadService;
import jp.co.welbeno.factory.DefaultSlideMenuFactory;
import jp.co.welbeno.factory.ISettingMenuFactory;
import jp.co.welbeno.factory.SlideMenuFactory;
import jp.co.welbeno.fragments.AnticipateListFragment;
import jp.co.welbeno.fragments.ComicRankingFragment;
import jp.co.welbeno.fragments.ComicSerializingFragment;
import jp.co.welbeno.fragments.ComicSerializingTabFragment;
import jp.co.welbeno.fragments.ComicSpecialFragment;
import jp.co.welbeno.fragments.ComicTopFragment;
import jp.co.welbeno.fragments.ComicsCategoryGridFragment;
import jp.co.welbeno.fragments.ComicsGridFragment;
import jp.co.welbeno.fragments.GenresListFragment;
import jp.co.welbeno.fragments.LastPageFragment;
import jp.co.welbeno.fragments.NewComicsFragment;
import jp.co.welbeno.fragments.SettingMenuFragment;
import jp.co.welbeno.fragments.VolumeListFragment;
import jp.co.raltato.comic.util.ApplicationUpdateManager;
import jp.co.raltato.comic.util.NoticeManager;

/**
 * Dagger特有のクラスでアプリ全体のインジェクションの設定を行う。
 *
 */
@Module(
		injects = {
				AdInfoUpdateService.class, AppAdInfoUpdateService.class, ComicTopFragment.class, AnticipateListFragment.class,
				LastPageFragment.class, PageViewerActivity.class, VolumeListFragment.class,
				ComicInfoUpdateService.class, VolumeDownloadService.class, ApplicationUpdateManager.class,
				NoticeManager.class, MainActivity.class, VolumeListActivity.class, SearchListActivity.class,
				ComicRankingFragment.class, ComicSerializingFragment.class, ComicSerializingTabFragment.class, GenresListFragment.class,
				NewComicsFragment.class,ComicSpecialFragment.class,GenreComicsActivity.class, ComicsGridFragment.class,
				ComicsCategoryGridFragment.class, SettingMenuFragment.class

		})
public class AppModulePortal {
	// SlideMenuFactory requests get the library default.
	@Provides
	@Singleton
	public SlideMenuFactory provideSlideMenuFactory() {
		return new DefaultSlideMenuFactory();
	}

	// ComicSettingMenuFactory is returned through its interface. Because it is a singleton, every
	// consumer shares one instance, including the Activity last set on it.
	@Provides
	@Singleton
	public ISettingMenuFactory provideISettingMenuFactory() {
		return new ComicSettingMenuFactory();
	}

	// Injection sites must use this exact name together with the raw Class type to receive this
	// value.
	@Named("VolumeListFragment")
	@Singleton
	@Provides
	public Class provideVolumeListFragment() {
		// Returns the class itself, so the receiver decides when to create the fragment.
		return VolumeListFragment.class;
	}
}
