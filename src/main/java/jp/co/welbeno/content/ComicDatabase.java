/*
 * Keeps one process-wide SQLite database in the file comic.db, in the app's external files
 * directory, and runs caller-supplied operations on it under the instance lock. getInstance
 * creates the singleton on first use, and its constructor opens the database through
 * DatabaseHelper. execute reopens the connection if close has shut it, so calling close and then
 * execute again is allowed. DatabaseHelper declares schema version 14; it builds the comic,
 * volume, page_meta and page tables, their indexes and a delete trigger for a new file, and
 * onUpgrade brings older files forward step by step.
 */
package jp.co.welbeno.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import jp.co.raltato.comic.util.Logger;

public final class ComicDatabase {

	/**
	 * Set on the first getInstance call and never reset, including after close.
	 */
	private static ComicDatabase instance = null;

	/**
	 * Not final because execute replaces it with a freshly opened connection after close.
	 */
	private SQLiteDatabase database;
	private final SQLiteOpenHelper helper;

	/**
	 * Synchronized on the class so two first-time callers cannot build two helpers on the same
	 * file. Only the first caller's context is used; contexts passed in later calls are ignored.
	 */
	public static synchronized ComicDatabase getInstance(final Context context) {
		if (instance == null) {
			instance = new ComicDatabase(context);
		}
		return instance;
	}

	private ComicDatabase(final Context context) {
		// Uses the app-specific directory on external storage; mkdirs also creates missing parent
		// directories, and its result is not checked.
		final File directory = context.getExternalFilesDir(null);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// ディレクトリがなければ作る
		final File file = new File(directory, "comic.db");
		// Because an absolute path is passed as the name, SQLiteOpenHelper opens this file instead
		// of one in the app's internal databases directory.
		helper = new DatabaseHelper(context, file.getAbsolutePath());
		// Opening here makes SQLiteOpenHelper run onCreate or onUpgrade at once, so schema work
		// happens on the first getInstance call.
		this.database = helper.getWritableDatabase();
		// コンストラクタで渡した値からDBを開く
	}

	/**
	 * A callback handed the open connection by execute; run's return value becomes execute's
	 * result.
	 */
	public interface DatabaseOperation<T> {
		public abstract T run(SQLiteDatabase database);
	}

	/**
	 * Takes a raw DatabaseOperation, so the result comes back as Object and the caller must cast
	 * it. It shares the instance lock with close, so close cannot shut the connection while an
	 * operation is running. An operation should not keep the SQLiteDatabase after run returns,
	 * because a later close may shut it.
	 */
	public final synchronized Object execute(final DatabaseOperation operation) {
		if (!database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		// isOpen()にてDBがオープン状態かを判断
		return operation.run(database);

	}

	/**
	 * Closing only when open makes a repeated close do nothing; the next execute reopens the
	 * database.
	 */
	public final synchronized void close() {
		if (database.isOpen()) {
			database.close();
		}
	}

	/**
	 * Creates the schema in a new file and migrates older versions of the file.
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(final Context context, final String name) {
			// Version 14 is stored in the file. SQLiteOpenHelper calls onCreate for a file with no
			// version, and onUpgrade when the stored version is lower than 14.
			super(context, name, null, 14);
			// DBヘルパークラスのコンストラクタにて親クラスのコンストラクタを呼ぶ

		}

		/**
		 * Builds the full current schema directly, so a new install never runs any onUpgrade step.
		 * The statements run in this order because each index and the trigger refer to tables
		 * created before them.
		 */
		@Override
		public final void onCreate(final SQLiteDatabase database) {
			// DBの作成時に呼ばれる関数の宣言
			final String CREATE_COMIC_TABLE = "CREATE TABLE IF NOT EXISTS comic ("
					+ "comic_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "comic_cover BLOB,"
					+ "comic_description TEXT" + "name TEXT" + ");";
			database.execSQL(CREATE_COMIC_TABLE);
			Logger.logDebugMessage(CREATE_COMIC_TABLE);
			final String CREATE_VOLUME_TABLE = "CREATE TABLE IF NOT EXISTS volume ("
					+ "volume_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "volume_number INTEGER, "
					+ "volume_name TEXT, "
					+ "volume_description TEXT, "
					+ "comic_name TEXT, "
					+ "author TEXT, "
					+ "comic_id INTEGER, "
					+ "business_model_type INTEGER DEFAULT 0,"
					+ "download_date INTEGER DEFAULT 0, "
					+ "download_url TEXT, "
					+ "download_id INTEGER DEFAULT 0, "
					+ "comic_cover BLOB, "
					+ "volume_thumbnail BLOB, "
					+ "thumbnail_small_url TEXT, "
					+ "thumbnail_large_url TEXT, "
					+ "update_date INTEGER  DEFAULT 0, "
					+ "download_state INTEGER DEFAULT 0, "
					+ "volume_uuid TEXT, "
					+ "volume_password TEXT, "
					+ "comic_description TEXT, "
					+ "last_page INTEGER DEFAULT -1, "
					+ "last_access_date INTEGER DEFAULT 0," + "point REAL DEFAULT 0.0,"
					+ "release_date INTEGER," + "is_purchase INTEGER DEFAULT 0,"
					+ "is_publish INTEGER DEFAULT 0,"
					+ "server_volume_id INTEGER ,"
					+ "is_deleted INTEGER DEFAULT 0" + ");";
			database.execSQL(CREATE_VOLUME_TABLE);
			Logger.logDebugMessage(CREATE_VOLUME_TABLE);
			final String CREATE_VOLUME_ID_INDEX = "CREATE INDEX idx_volume_id ON volume(volume_id ASC);";
			database.execSQL(CREATE_VOLUME_ID_INDEX);
			Logger.logDebugMessage(CREATE_VOLUME_ID_INDEX);
			final String CREATE_VOLUME_COMIC_ID_INDEX = "CREATE INDEX idx_comic_id ON volume(comic_id ASC);";
			database.execSQL(CREATE_VOLUME_COMIC_ID_INDEX);
			Logger.logDebugMessage(CREATE_VOLUME_COMIC_ID_INDEX);
			final String CREATE_PAGE_META_TABLE = "CREATE TABLE IF NOT EXISTS page_meta("
					+ "page_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "page_number INTEGER, "
					+ "volume_id INTEGER, "
					+ "page_already_read INTEGER DEFAULT 0, "
					+ "page_path TEXT);";
			database.execSQL(CREATE_PAGE_META_TABLE);
			Logger.logDebugMessage(CREATE_PAGE_META_TABLE);
			final String CREATE_PAGE_META_INDEX = "CREATE INDEX idx_page_meta_number ON page_meta(page_number ASC);";
			database.execSQL(CREATE_PAGE_META_INDEX);
			Logger.logDebugMessage(CREATE_PAGE_META_INDEX);
			// Holds only the image blobs, keyed by page_id; page numbers, the volume link and read
			// state live in page_meta under the same page_id.
			final String CREATE_PAGE_TABLE = "CREATE TABLE IF NOT EXISTS page("
					+ "page_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "page_image BLOB);";
			database.execSQL(CREATE_PAGE_TABLE);
			Logger.logDebugMessage(CREATE_PAGE_TABLE);
			final String CREATE_PAGE_INDEX = "CREATE INDEX idx_page_number ON page(page_id ASC);";
			database.execSQL(CREATE_PAGE_INDEX);
			Logger.logDebugMessage(CREATE_PAGE_INDEX);
			// Before a page_meta row is deleted, removes the page row with the same page_id, so
			// deleting page metadata also drops its image. For example, deleting the page_meta
			// rows of volume 5 also removes the page blobs with those ids.
			final String CREATE_PAGE_TRIGGER = "CREATE TRIGGER delete_page_trigger "
					+ "BEFORE DELETE ON page_meta "
					+ "FOR EACH ROW "
					+ "BEGIN "
					+ "DELETE FROM page WHERE page.page_id = old.page_id; "
					+ "END;";
			database.execSQL(CREATE_PAGE_TRIGGER);
			Logger.logDebugMessage(CREATE_PAGE_TRIGGER);
		}

		@Override
		public final void onUpgrade(final SQLiteDatabase database, final int oldVersion,
				final int newVersion) {
			Logger.logDebug("+ onUpgrade(SQLiteDatabase, " + oldVersion + ", "
					+ newVersion + ")");
			// Each block runs when the stored version is below its step, so one call applies every
			// later step. For example, oldVersion 5 runs the <6, <8, <7, <9 and <10 blocks; a file
			// at version 10 or above runs none of them.
			if (oldVersion < 2) {
				final String ALTER_TABLE_ADD_COLUMN_VOLUME_UUID_SQL = "ALTER TABLE volume ADD COLUMN volume_uuid TEXT;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_VOLUME_UUID_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_VOLUME_UUID_SQL);
			}
			if (oldVersion < 3) {
				final String ALTER_TABLE_ADD_COLUMN_SMALL_THUMBNAIL_URL_SQL = "ALTER TABLE volume ADD COLUMN thumbnail_small_url TEXT;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_SMALL_THUMBNAIL_URL_SQL);
				Logger.logDebug(ALTER_TABLE_ADD_COLUMN_SMALL_THUMBNAIL_URL_SQL);
				final String ALTER_TABLE_ADD_COLUMN_LARGE_THUMBNAIL_URL_SQL = "ALTER TABLE volume ADD COLUMN thumbnail_large_url TEXT;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_LARGE_THUMBNAIL_URL_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_LARGE_THUMBNAIL_URL_SQL);
			}
			if (oldVersion < 4) {
				final String ALTER_TABLE_ADD_COLUMN_VOLUME_PASSWORD_SQL = "ALTER TABLE volume ADD COLUMN volume_password TEXT;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_VOLUME_PASSWORD_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_VOLUME_PASSWORD_SQL);
			}
			if (oldVersion < 5) {
				final String ALTER_TABLE_ADD_COLUMN_COMIC_DESCRIPTION_SQL = "ALTER TABLE volume ADD COLUMN comic_description TEXT;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_COMIC_DESCRIPTION_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_COMIC_DESCRIPTION_SQL);
			}
			if (oldVersion < 6) {
				final String ALTER_TABLE_ADD_COLUMN_BUSINESS_MODEL_TYPE_SQL =
						"ALTER TABLE volume ADD COLUMN business_model_type INTEGER DEFAULT 0;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_BUSINESS_MODEL_TYPE_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_BUSINESS_MODEL_TYPE_SQL);
				// Adds the comic_id index that onCreate builds directly for new files.
				final String CREATE_VOLUME_COMIC_ID_INDEX = "CREATE INDEX idx_comic_id "
						+ "ON volume(comic_id ASC);";
				database.execSQL(CREATE_VOLUME_COMIC_ID_INDEX);
				Logger.logDebugMessage(CREATE_VOLUME_COMIC_ID_INDEX);
			}
			// This block comes before the <7 block. The two touch different tables (page_meta and
			// the trigger here, volume there), so for a file below version 7 their order does not
			// change the result.
			if (oldVersion < 8) {
				final String CREATE_PAGE_META_TABLE = "CREATE TABLE IF NOT EXISTS page_meta("
						+ "page_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "page_number INTEGER, "
						+ "volume_id INTEGER, "
						+ "page_already_read INTEGER DEFAULT 0);";
				database.execSQL(CREATE_PAGE_META_TABLE);
				Logger.logDebugMessage(CREATE_PAGE_META_TABLE);
				// Copies each page row's id, number and volume into page_meta with the same
				// page_id, which the trigger created next uses to match rows. page_already_read
				// takes its default of 0.
				final String UPDATE_PAGE_META_TABLE = "INSERT INTO page_meta("
						+ "page_id, "
						+ "page_number, "
						+ "volume_id) "
						+ "SELECT page_id, page_number, volume_id FROM page;";
				database.execSQL(UPDATE_PAGE_META_TABLE);
				Logger.logDebugMessage(UPDATE_PAGE_META_TABLE);
				final String CREATE_PAGE_TRIGGER = "CREATE TRIGGER delete_page_trigger "
						+ "BEFORE DELETE ON page_meta "
						+ "FOR EACH ROW "
						+ "BEGIN "
						+ "DELETE FROM page WHERE page.page_id = old.page_id; "
						+ "END;";
				database.execSQL(CREATE_PAGE_TRIGGER);
				Logger.logDebugMessage(CREATE_PAGE_TRIGGER);
				final String CREATE_PAGE_META_INDEX =
						"CREATE INDEX idx_page_meta_number "
								+ "ON page_meta(page_number ASC);";
				database.execSQL(CREATE_PAGE_META_INDEX);
				Logger.logDebugMessage(CREATE_PAGE_META_INDEX);
			}
			if (oldVersion < 7) {
				final String ALTER_TABLE_ADD_COLUMN_LAST_ACCESS_DATE_SQL = "ALTER TABLE volume ADD COLUMN last_access_date INTEGER DEFAULT 0;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_LAST_ACCESS_DATE_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_LAST_ACCESS_DATE_SQL);
				final String CREATE_VOLUME_LAST_ACCESS_DATE_INDEX = "CREATE INDEX idx_last_date ON volume(last_access_date DESC);";
				database.execSQL(CREATE_VOLUME_LAST_ACCESS_DATE_INDEX);
				Logger.logDebugMessage(CREATE_VOLUME_LAST_ACCESS_DATE_INDEX);
			}
			if (oldVersion < 9) {
				final String ALTER_TABLE_ADD_COLUMN_POINT_SQL = "ALTER TABLE volume ADD COLUMN point REAL DEFAULT 0.0;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_POINT_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_POINT_SQL);
				final String ALTER_TABLE_ADD_COLUMN_RELEASE_DATE_SQL = "ALTER TABLE volume ADD COLUMN release_date INTEGER;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_RELEASE_DATE_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_RELEASE_DATE_SQL);
				// Sets release_date to 0 on every existing row, since the column was just added
				// without a default and would otherwise be NULL.
				final String UPDATE_RELEASE_DATE_SQL = "UPDATE volume SET release_date = "
						+ 0
						+ ";";
				database.execSQL(UPDATE_RELEASE_DATE_SQL);
				Logger.logDebugMessage(UPDATE_RELEASE_DATE_SQL);
				final String ALTER_TABLE_ADD_COLUMN_IS_PURCHASE_SQL = "ALTER TABLE volume ADD COLUMN is_purchase INTEGER DEFAULT 0;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_IS_PURCHASE_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_IS_PURCHASE_SQL);
				final String ALTER_TABLE_ADD_COLUMN_IS_PUBLISH_SQL = "ALTER TABLE volume ADD COLUMN is_publish INTEGER DEFAULT 0;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_IS_PUBLISH_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_IS_PUBLISH_SQL);
				// Marks every existing volume as published (1), while rows inserted later default
				// to 0.
				final String UPDATE_IS_PUBLISH_SQL = "UPDATE volume SET is_publish = 1;";
				database.execSQL(UPDATE_IS_PUBLISH_SQL);
				Logger.logDebugMessage(UPDATE_IS_PUBLISH_SQL);
				final String ALTER_TABLE_ADD_COLUMN_SERVER_VOLUME_ID_SQL =
						"ALTER TABLE volume ADD COLUMN server_volume_id INTEGER;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_SERVER_VOLUME_ID_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_SERVER_VOLUME_ID_SQL);
			}
			if (oldVersion < 10) {
				final String ALTER_TABLE_ADD_COLUMN_IS_DELETED_SQL =
						"ALTER TABLE volume ADD COLUMN is_deleted INTEGER DEFAULT 0;";
				database.execSQL(ALTER_TABLE_ADD_COLUMN_IS_DELETED_SQL);
				Logger.logDebugMessage(ALTER_TABLE_ADD_COLUMN_IS_DELETED_SQL);
				final String UPDATE_IS_DELETED_SQL = "UPDATE volume SET is_deleted = 0;";
				database.execSQL(UPDATE_IS_DELETED_SQL);
				Logger.logDebugMessage(UPDATE_IS_DELETED_SQL);
			}

		}
	}
}
