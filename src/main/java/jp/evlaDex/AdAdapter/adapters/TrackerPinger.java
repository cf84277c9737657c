/*
 * Sends a one-off GET to a tracking URL on whatever thread runs it, then discards the response.
 */
package jp.evlaDex.AdAdapter.adapters;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class TrackerPinger implements Runnable {
	final VideoAdAdapter adapter;
	final String url;

	TrackerPinger(VideoAdAdapter videoAdAdapter, String impressionUrl) {
		this.adapter = videoAdAdapter;
		this.url = impressionUrl;
	}

	public final void run() {
		try {
			URL url = new URL(this.url);
			URLConnection connection = url.openConnection();
			try {
				connection.connect();
				// getInputStream sends the request and waits for the response status. Closing it
				// right away skips the body. Any exception, including one from an empty or
				// malformed URL, is swallowed.
				connection.getInputStream().close();
			} finally {
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}
		} catch (Exception e) {
		}
	}

}
