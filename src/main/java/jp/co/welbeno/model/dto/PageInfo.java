/*
 * ActiveAndroid table of page rows, each holding an image path, a page number, a comic id and a
 * read flag. Static queries find rows by comic id, row id or path. The getPage overloads copy a
 * row into a PageRecord, storing the comic id in its volumeId. deletePagesByComicId removes each
 * page's image file and then its row. Paths resolve against the external "cache" directory, which
 * getRootDir memoizes in its own static field, separate from PageRecord's but obtained the same
 * way.
 */
package jp.co.welbeno.model.dto;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.List;

import jp.co.welbeno.model.PageRecord;
import jp.co.raltato.comic.util.Logger;

@Table(name = "PageInfo")
public class PageInfo extends Model {

    /**
     * Relative to the cache directory; findPageInfoByPath matches it as an exact string.
     */
    @Column(name = "path")
    public String mPath;
    @Column(name = "pageNumber")
    public int mPageNumber;
    @Column(name = "comicId")
    public long mComicId;
    @Column(name = "alreadyRead")
    public boolean mAlreadyRead;
    /**
     * Memoized cache directory, set on the first successful getRootDir call.
     */
    private static File sRootDir;

    public static List<PageInfo> findPagesInfoByComicId(long comicId) {
        return new Select().from(PageInfo.class).where("comicId=?", comicId).execute();
    }

    private static PageInfo findPageInfoById(long id) {
        return new Select().from(PageInfo.class).where("id=?", id).executeSingle();
    }

    private static PageInfo findPageInfoByPath(String path) {
        return new Select().from(PageInfo.class).where("path=?", path).executeSingle();
    }

    /**
     * Copies the row with this id into a new PageRecord field by field.
     */
    public static PageRecord getPage(long id) {
        PageInfo data = PageInfo.findPageInfoById(id);
        PageRecord page = new PageRecord();
        page.path = data.mPath;
        page.pageId = data.getId();
        page.pageNumber = data.mPageNumber;
        page.volumeId = data.mComicId;  //実質comicIdだが

        page.alreadyRead = data.mAlreadyRead;
        return page;
    }

    /**
     * Returns null when no row has exactly this path; deleteOrphanFile treats that as an orphaned
     * file.
     */
    public static PageRecord getPage(String path) {
        PageInfo data = PageInfo.findPageInfoByPath(path);
        // 該当レコードが無ければnull
        if (data == null) {
            return null;
        }
        PageRecord page = new PageRecord();
        page.path = data.mPath;
        page.pageId = data.getId();
        page.pageNumber = data.mPageNumber;
        page.volumeId = data.mComicId;      //実質comicIdだが

        page.alreadyRead = data.mAlreadyRead;
        return page;
    }

    /**
     * For each of the comic's rows, the file is deleted first and the row second. A failed file
     * delete is only logged, so the row is removed anyway.
     */
    public static void deletePagesByComicId(Context context, long comicId) {
        List<PageInfo> items = findPagesInfoByComicId(comicId);
        for (final PageInfo item : items) {
            deleteFile(context, item.mPath);
            item.delete();
        }
    }

    /**
     * Skips null or empty paths: a null child would make the File constructor throw, and an empty
     * one would point at the cache directory itself.
     */
    private static void deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File targetFile = new File(getAbsolutePath(context, path));
        if (targetFile.exists()) {
            if (targetFile.delete()) {
                Logger.logInfo("  delete file:" + path);
            } else {
                Logger.printException(new RuntimeException("delete faild:" + path));
            }
        }
    }

    /**
     * Same logic as PageRecord.getCacheDir: creates the external "cache" directory on first use
     * and throws RuntimeException if that fails.
     */
    private static File getRootDir(Context context) {
        if (sRootDir != null) {
            return sRootDir;
        }
        File dir = context.getExternalFilesDir("cache");

        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make image dir:" + dir.getAbsolutePath());
        }
        sRootDir = dir;
        return dir;
    }

    /**
     * A leading separator in path stays part of the subpath under the root directory.
     */
    private static String getAbsolutePath(Context context, String path) {
        return new File(getRootDir(context), path).getAbsolutePath();
    }
}
