/*
 * Builds Volley GET string requests that send client-environment headers. The constructor sets a
 * 30-second timeout with no retries, builds the headers once through createCommonHeaders and logs
 * the URL and each header. getHeaders and getParams then hand Volley the maps held by the request.
 */
package jp.co.welbeno.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger;

public final class ApiStringRequest extends StringRequest {

	@SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Returned by getParams as the form body map; this class never puts entries into it.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private Map<String, String> headers;

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    // コンストラクタ
    public ApiStringRequest(final Context context, final String url,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // The method is fixed to GET; the constructor gives callers no way to choose another one.
        super(Method.GET, url, listener, errorListener);

        // タイムアウトを30秒とする（リトライなし）
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        
        // ヘッダーの作成
        headers = createCommonHeaders(context);

        // ログ用
        Logger.logDebug("  dokuha request : " + url);
        // Each header is logged on its own line after the URL, as "  appid : " followed by the
        // package name.
        Set<String> keys = headers.keySet();

        for (String key : keys) {
            Logger.logDebug("  " + key + " : " + headers.get(key));
        }
    }

    /**
     * ヘッダーを作成する
     *
     * @return ヘッダー
     */
    public static Map<String, String> createCommonHeaders(Context context) {
        // Builds a new map on each call, so the map a caller gets can be changed without touching
        // any other request. The context is used only to read the service-media-id string
        // resource.
        Map<String, String> headers = new HashMap<>();
        
        // クライアント環境の情報を入れる
        // 言語
        headers.put("lang", Locale.getDefault().toString());
        // アプリID
        headers.put("appid", AppInfo.packageName);
        // アプリバージョン
        headers.put("appver", AppInfo.versionCode);
        // OSバージョン
        headers.put("osver", String.valueOf(Build.VERSION.SDK_INT));
        // 機種名
        headers.put("devicetype", Build.MODEL);
        // Service Media ID
        headers.put("service-media-id", context.getString(R.string.portalServiceMediaID));
        // UUID
        headers.put("uuid", AppInfo.deviceId);

        return headers;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the same map built in the constructor, so Volley sends exactly the headers that
        // were logged there.
        return headers;
    }

    // パラメータの付与（POSTの場合）
    @Override
    public final Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

}
