package jp.evlaDex.AdAdapter.adapters;

import java.net.URL;

final class TrackerPinger implements Runnable {
	final VideoAdAdapter adapter;
	final String url;

	TrackerPinger(VideoAdAdapter videoAdAdapter, String impressionUrl) {
		this.adapter = videoAdAdapter;
		this.url = impressionUrl;
	}

	/**
	 * Opens a connection to the impression URL. Any failure, including an empty URL, is ignored.
	 */
	public final void run() {
		try {
			URL url = new URL(this.url);
			url.openConnection().connect();
		} catch (Exception e) {
		}
	}

}
