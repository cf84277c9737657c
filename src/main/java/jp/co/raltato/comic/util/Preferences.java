package jp.co.raltato.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferencesのラッパークラス.
 */
public final class Preferences {

    /**
     * SharedPreferencesオブジェクト
     */
    private SharedPreferences prefs = null;

    /**
     * {@link Context}
     */
    public Context context;

    /**
     * シングルトンパターン
     */
    private static Preferences instance = null;

    /**
     * インスタンス取得
     *
     * @return {@link jp.co.raltato.comic.util.Preferences}
     */
    public static Preferences getInstance() {
        // Returns null until init has been called.
        return instance;
    }

    /**
     * 初期化
     *
     * @param context コンテキスト
     */
    public static void init(final Context context) {
        // Each call replaces the singleton, so a reference taken earlier keeps the old context and
        // preferences.
        Preferences.instance = new Preferences();
        Preferences.instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The context is kept so that resource-ID keys can be resolved to strings.
        Preferences.instance.context = context;
    }

    /**
     * Booleanデータを読み込む
     *
     * @param resId        キー
     * @param defaultValue 値
     * @return 値
     */
    public boolean getBoolean(final int resId, final boolean defaultValue) {
        // The resource-ID and string-key methods address the same entry once the ID resolves to
        // that string.
        return readBoolean(context.getString(resId), defaultValue);
    }

    /**
     * Booleanデータを読み込む
     *
     * @param key          キー
     * @param defaultValue 値
     * @return 値
     */
    private boolean readBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Booleanデータを書き込む
     *
     * @param resId キー
     * @param value 値
     */
    public void putBoolean2(final int resId, final boolean value) {
        writeBoolean(context.getString(resId), value);
    }

    /**
     * Booleanデータを書き込む
     *
     * @param key   キー
     * @param value 値
     */
    private void writeBoolean(final String key, final boolean value) {
        // apply updates the in-memory values at once and writes to disk asynchronously. It reports
        // no failure to the caller.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Intデータを読み込む
     *
     * @param resId        キー
     * @param defaultValue 値
     * @return 値
     */
    public int getInt(final int resId, final int defaultValue) {
        return readInt(context.getString(resId), defaultValue);
    }

    /**
     * Intデータを読み込む
     *
     * @param key          キー
     * @param defaultValue 値
     * @return 値
     */
    public int readInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Intデータを書き込む
     *
     * @param resId キー
     * @param value 値
     */
    public void putInt2(final int resId, final int value) {
        writeInt(context.getString(resId), value);
    }

    /**
     * Intデータを書き込む
     *
     * @param key   キー
     * @param value 値
     */
    public void writeInt(final String key, final int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Longデータを読み込む
     *
     * @param key          キー
     * @param defaultValue 値
     * @return 値
     */
    public long readLong(final String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Longデータを書き込む
     *
     * @param key   キー
     * @param value 値
     */
    public void writeLong(final String key, final long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Stringデータを読み込む
     *
     * @param resId        キー
     * @param defaultValue 値
     * @return 値
     */
    public String getString(final int resId, final String defaultValue) {
        return readString(context.getString(resId), defaultValue);
    }

    /**
     * Stringデータを読み込む
     *
     * @param key          キー
     * @param defaultValue 値
     * @return 値
     */
    public String readString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Strigデータを書き込む
     *
     * @param resId キー
     * @param value 値
     */
    public void putString2(final int resId, final String value) {
        writeString(context.getString(resId), value);
    }

    /**
     * Stringデータを書き込む
     *
     * @param key   キー
     * @param value 値
     */
    public void writeString(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * データを削除
     *
     * @param resId キー
     */
    public void remove2(final int resId) {
        removeKey(context.getString(resId));
    }

    /**
     * データを削除
     *
     * @param key キー
     */
    private void removeKey(final String key) {
        // Skips opening an editor when the key is absent.
        if (!prefs.contains(key)) {
            return;
        }
        prefs.edit().remove(key).apply();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // keyセットとmapを取得
        Map<String, ?> all = prefs.getAll();
        // Entries come out in whatever order the key set of the map from getAll yields.
        Set<String> keySet = all.keySet();

        // 改行コードを取得
        String ln = System.getProperty("line.separator");


        // 全データを出力
        for (String key : keySet) {
            // Each entry gets a line separator before and after it, e.g. ln + "[volume] : 3" + ln.
            // Consecutive entries are therefore separated by a blank line.
            builder.append(ln)
                    .append("[")
                    .append(key)
                    .append("] : ")
                    .append(all.get(key).toString())
                    .append(ln);
        }

        return builder.toString();
    }
}
