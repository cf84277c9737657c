/*
 * Sets up local storage for subclasses. The final initAppServices opens the ActiveAndroid database
 * under a fixed name and schema version and registers five model classes. createFactory returns a
 * new FragmentFactory as the FragmentConfig.
 */
package jp.co.welbeno.activities;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import jp.co.welbeno.factory.FragmentConfig;
import jp.co.welbeno.factory.FragmentFactory;
import jp.co.welbeno.model.dto.HttpCache;
import jp.co.welbeno.model.dto.PageInfo;
import jp.evlaDex.Api.JsonUtil.Author;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

public abstract class DatabaseActivity extends BaseComicActivity {

	public FragmentConfig createFactory() {
		return new FragmentFactory();
	}

	@Override
	protected final void initAppServices() {
		com.activeandroid.Configuration.Builder builder = new Configuration.Builder(getBaseContext()).setDatabaseName("comic_neo.db").setDatabaseVersion(14);

		// ActiveAndroid maps only the classes listed here to tables, so a newly persisted model
		// has to be added to this array.
		Class[] clazz = { ComicInfo.class, VolumeInfo.class, Author.class, PageInfo.class, HttpCache.class };

		builder.addModelClasses(clazz);
		ActiveAndroid.initialize(builder.create());
	}
}
