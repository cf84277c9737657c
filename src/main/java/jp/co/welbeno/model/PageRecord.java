/*
 * Page value object plus static helpers for page image files kept under the app's external "cache"
 * directory. Lookups delegate to PageInfo database rows and copy their fields into PageRecord
 * instances, filling volumeId from PageInfo's comicId column. saveData writes bytes to
 * cache/<page>/<volume>_<page> and returns the path relative to the cache directory. That is the
 * same form toRelativePath produces in deleteOrphanFile, so file paths can be matched against
 * stored row paths. Every file helper goes through getCacheDir, which creates the directory on
 * first use and memoizes it.
 */
package jp.co.welbeno.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.model.dto.PageInfo;
import jp.co.raltato.comic.util.Logger;

/**
 * ページのレコード. ページ画像のファイルキャッシュも扱う
 */
public final class PageRecord implements Comparable {

    public long pageId;
    public int pageNumber;
    /**
     * Every lookup in this file fills this from PageInfo.mComicId, so it holds the comic id rather
     * than a separate volume id.
     */
    public long volumeId;
    /**
     * Relative to the cache directory; resolvePath turns it into an absolute path.
     */
    public String path;
    public boolean alreadyRead;
    /**
     * Memoized result of getCacheDir, shared across all instances and set on the first successful
     * call.
     */
    private static File cacheDir;

    /**
     * Orders by ascending pageNumber, e.g. page 3 against page 5 gives -2. A null argument returns
     * Integer.MAX_VALUE, so this record compares greater. A non-PageRecord argument throws
     * ClassCastException at the cast.
     */
    @Override
    public final int compareTo(Object that) {
        PageRecord thatRecord = (PageRecord) that;
        // 引数nullの場合は正の最大値を返す.
        if ( null == thatRecord ) {
            return Integer.MAX_VALUE;
        }

        // pageNumberで比較
        return this.pageNumber - thatRecord.pageNumber;
    }

    public PageRecord() {}

    private PageRecord(long pageId, int pageNumber, long volumeId, boolean already, String path) {
        this.pageId = pageId;
        this.pageNumber = pageNumber;
        this.volumeId = volumeId;
        this.alreadyRead = already;
        this.path = path;
    }

    /**
     * Delegates to PageInfo.getPage(long), which builds the record from the row with that id.
     */
    public static PageRecord findPage(long pageId){
        return PageInfo.getPage(pageId);
    }


    /**
     * Each row for the comic becomes one record, in query order.
     */
    public static List<PageRecord> findPagesByComicId(long comicId){
        List<PageInfo> list = PageInfo.findPagesInfoByComicId(comicId);
        List<PageRecord> result = new ArrayList<PageRecord>();
        for(PageInfo pageInfo : list){
            result.add(new PageRecord(pageInfo.getId(), pageInfo.mPageNumber, pageInfo.mComicId, pageInfo.mAlreadyRead, pageInfo.mPath));
        }
        return result;
    }

    /**
     * Deletes a file in the cache directory only when no PageInfo row has its relative path. For
     * example, /x/cache/42/7_42 becomes /42/7_42, and that string is looked up. An empty relative
     * path, such as for the cache directory itself, is never deleted. A failed delete is logged,
     * not thrown.
     */
    public static void deleteOrphanFile(Context context, File file) {
        String relativePath = toRelativePath(context, file);

        PageRecord record = PageInfo.getPage(relativePath);

        if ((record == null) && !TextUtils.isEmpty(relativePath)) {
            File targetFile = new File(PageRecord.resolvePath(context, relativePath));
            if (targetFile.exists()) {
                if (targetFile.delete()) {
                    Logger.logInfo("  delete file:" + relativePath);
                } else {
                    Logger.printException(new RuntimeException("delete faild:" + relativePath));
                }
            }
        }
    }

    /**
     * Creates the external "cache" directory on the first call and throws RuntimeException if it
     * is missing and cannot be made; later calls return the memoized File.
     */
    public static File getCacheDir(final Context context) {
        if (cacheDir != null){
            return cacheDir;
        }
        final File dir = context.getExternalFilesDir("cache");

        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make image dir:" + dir.getAbsolutePath());
        }
        cacheDir = dir;
        return dir;
    }

    /**
     * Strips the cache directory's absolute path out of the file's path, which leaves a leading
     * separator for files inside it. Paths that do not contain it come back unchanged and
     * absolute.
     */
    private static String toRelativePath(final Context context, final File file) {
        return file.getAbsolutePath().replace(PageRecord.getCacheDir(context).getAbsolutePath(), "");
    }

    /**
     * File(parent, child) keeps a leading separator in path as a subpath, so "/42/7_42" resolves
     * inside the cache directory, not at the root.
     */
    public static String resolvePath(Context context, String path) {
        return new File(getCacheDir(context), path).getAbsolutePath();
    }

    @Override
    public final String toString() {
        return "pageId : " + pageId + ", pageNumber" + pageNumber + ", volumeId : " + volumeId;
    }

    /**
     * ページ情報保存
     *
     * @return 保存先のキャッシュディレクトリからの相対パス
     * @throws IOException
     */
    public static String saveData(final Context context, byte[] data, final long page, final long volume) throws IOException {
        // Example: volume 7 and page 42 give file 7_42 inside a folder named 42.
        final String filename = volume + "_" + page;
        final String dirName = String.valueOf(page);

        final File dir = getCacheDir(context);
        final File targetDir = new File(dir, dirName);
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new RuntimeException("can't make image dir:" + targetDir.getAbsolutePath());
        }

        final File targetFile = new File(targetDir, filename);
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(targetFile);
            fileOutput.write(data);
            fileOutput.flush();
        } catch (IOException e) {
            Logger.printException(e);
            throw e;
        } finally {
            if (fileOutput != null) {
                try {
                    // Close errors are ignored, since the data was already written and flushed.
                    fileOutput.close();
                } catch (IOException e) {
                }
            }
        }

        // Returns e.g. /42/7_42, the same form deleteOrphanFile looks up in PageInfo.
        return PageRecord.toRelativePath(context, targetFile);
    }

}
