/*
 * Sets up the comic app by overriding the DatabaseActivity hooks: the app mode, the tab fragment
 * factory, the Dagger object graph and three feature flags. onCreate registers the ad spot catalog
 * on the shared holder before the base initialization runs.
 */
package com.zenbetro.comic.manga;

import com.zenbetro.comic.manga.factory.ComicFragmentFactory;
import com.zenbetro.comic.manga.module.AppModulePortal;

import dagger.ObjectGraph;

import jp.co.welbeno.activities.DatabaseActivity;
import jp.co.welbeno.config.AppModeProvider;
import jp.co.welbeno.factory.FragmentConfig;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdSpotCatalog;

public class ComicApplication extends DatabaseActivity {

	@Override
	public void onCreate() {
		// the ad spot catalog has to be registered before the base class initializes
        AdInstanceHolder.INSTANCE.setInstance(new AdSpotCatalog());
		super.onCreate();
	}

	@Override
	public final AppModeProvider.AppMode getMode() {
		return AppModeProvider.AppMode.COMIC_APP;
	}

	@Override
	public final FragmentConfig createFactory() {
		// Supplies the five tab fragments and their titles.
		return new ComicFragmentFactory();
	}

	@Override
	public final ObjectGraph createObjectGraph() {
		// The graph is built only from AppModulePortal, which supplies the slide menu factory, the
		// setting menu factory and the named volume list fragment class.
		return ObjectGraph.create(new AppModulePortal());
	}

	@Override
	public final boolean isHybridEnabled() {
		// The three flags are fixed at true and cannot be overridden.
		return true;
	}

	@Override
	public final boolean isComicAppEnabled() {
		return true;
	}

	@Override
	public final boolean isInitialized() {
		return true;
	}
}
