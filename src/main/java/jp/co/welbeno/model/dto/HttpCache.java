/*
 * ActiveAndroid table caching HTTP response text by request string, with an access timestamp that
 * drives expiry on read.
 */
package jp.co.welbeno.model.dto;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import jp.co.raltato.comic.util.Logger;

@Table(name = "HttpCache")
public class HttpCache extends Model {

    /**
     * Indexed because every lookup filters on this column.
     */
    @Column(name = "request", index = true)
    private String mRequest = "";
    @Column(name = "response")
    private String mResponse = "";
    @Column(name = "accessDate")
    private Date mAccessDate;

    /**
     * Returns a single matching row, or null when none exists.
     */
    private static HttpCache selectCache(String request) {
        return new Select().from(HttpCache.class).where("request = ?", request).executeSingle();
    }

    /**
     * The default maximum age is 5 × 60 × 1000 = 300000 ms.
     */
    public static String getCache(String request) {
        //デフォルト５分
        return getCache(request, 5 * 60 * 1000L);
    }

    /**
     * Expiry is lazy: reading an entry older than maxAge deletes its row and returns null. For
     * example, an entry stamped 6 minutes ago is 360000 ms old, over the 300000 default, and is
     * removed.
     */
    private static String getCache(String request, long maxAge) {
        Logger.logInfo("+ getCache(String request, " + maxAge + ")");

        HttpCache data = null ;
        if ((data = selectCache(request)) == null) {
            return null;

        } else if ((new Date().getTime() - data.mAccessDate.getTime()) > maxAge ){
            data.delete();
            return null;
        }

        Logger.logInfo("  return " + data.mResponse);
        return data.mResponse;
    }

    /**
     * Loads every row and deletes each one individually.
     */
    public static void deleteAllCache() {
        List<HttpCache> results = new Select().from(HttpCache.class).execute();
        for (HttpCache cache : results) {
            cache.delete();
        }
    }

}
