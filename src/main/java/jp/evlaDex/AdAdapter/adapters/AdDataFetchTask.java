/*
 * Requests ad data over HTTP GET on a worker thread and hands the response body, as a string, to
 * an AdResponseListener on the main thread. The query carries the app's package name, the
 * advertising ID passed in, the device model and SDK level, and fixed format, size and orientation
 * values. One 301 redirect is followed by hand. On any exception the stack trace is printed and
 * the listener is never called.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class AdDataFetchTask implements Runnable {
    final AppLovinAdapter adapter;
    final String idfa;
    final AppLovinAdapter.AdResponseListener listener;

    AdDataFetchTask(AppLovinAdapter adapter, String idfa, AppLovinAdapter.AdResponseListener listener) {
        this.adapter = adapter;
        this.idfa = idfa;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // get ad data
            String appKey = "YOUR_APPLOVIN_SDK_KEY";
            Context context = adapter.activity.getApplicationContext();
            String package_name = context.getPackageName();
            String package_name_param = "package_name=" + package_name;
            String idfa_param = "idfa=" + idfa;
            String platform_param = "platform=android&model=" + Build.MODEL + "&brand=google&os=" + Build.VERSION.SDK_INT;
            String _fmt = "nast";
            String _size = "INTER";
            String _network = "mobile";
            String enable_fratures = "inter_nast";
            String orientation_lock = "portrait";
            String urlString = AppLovinAdapter.AD_URL + "?sdk_key=" + appKey + "&" + package_name_param + "&" + idfa_param + "&" +
                    "format=" + _fmt + "&" +
                    "size=" + _size + "&" +
                    "network=" + _network + "&" + "enable_features=" + enable_fratures + "&" + platform_param + "&&orientation_lock=" + orientation_lock;
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                con.setRequestMethod("GET");
                con.setInstanceFollowRedirects(false);
                con.setDoInput(true);
                con.connect();

                //Redirectを自動的に追いかけない.
                if (con.getResponseCode() == 301) {
                    // Only a 301 is followed, and only once; a missing Location header makes new
                    // URL throw, which ends in the outer catch.
                    String loc = con.getHeaderField("Location");
                    con.disconnect();
                    // The new connection is not connected here; getInputStream below sends its
                    // request, and the finally block disconnects this one rather than the first.
                    con = (HttpURLConnection)new URL(loc).openConnection();
                }

                byte[] buffer = new byte[1024];
                in = con.getInputStream();
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) break;
                    baos.write(buffer, 0, len);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                con.disconnect();
            }
            final String body = new String(baos.toByteArray(), "UTF-8");
            // The listener builds and adds views, so it must run on the main looper rather than
            // this worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(body);
                }
            });
        } catch (Exception e) {
            System.out.println("★getAdDataFromServer:exception");
            e.printStackTrace();
        }
    }
}
