/*
 * Fires the impression request for an ad after AdImageLoader has shown its image, on a thread of
 * its own so the call never blocks the main thread.
 */
package jp.evlaDex.AdAdapter.adapters;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends one request to the impression URL. The response is closed unread, and errors are ignored.
 */
final class ImpressionTracker implements Runnable {

    final AppLovinAdapter adapter;
    final String trackerUrl;

    ImpressionTracker(AppLovinAdapter adapter, String trackerUrl) {
        this.adapter = adapter;
        this.trackerUrl = trackerUrl;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(trackerUrl);
            URLConnection con = url.openConnection();
            try {
                con.connect();
                // getInputStream is what sends the request and waits for the response status.
                con.getInputStream().close();
            } finally {
                // openConnection returns a plain URLConnection for non-HTTP schemes, which has no
                // disconnect.
                if (con instanceof HttpURLConnection) {
                    ((HttpURLConnection) con).disconnect();
                }
            }
        } catch (Exception e) {
        }
    }
}
