/*
 * Runs on a worker thread started by VideoAdAdapter and fetches ad XML with one HTTP GET whose
 * query carries the app's package name, the given advertising ID, the device model and the SDK
 * level. The whole body is read into memory, decoded as UTF-8 and handed to
 * callback.onAdDataLoaded on the main thread. On any exception only a stack trace is printed and
 * the callback is not called.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class AdDataFetcher implements Runnable {

	final VideoAdAdapter adapter;
	final String idfa;
	final VideoAdAdapter.AdDataCallback callback;

	AdDataFetcher(VideoAdAdapter videoAdAdapter, String id,
			VideoAdAdapter.AdDataCallback dataCallback) {
		this.adapter = videoAdAdapter;
		this.idfa = id;
		this.callback = dataCallback;
	}

	public final void run() {
		try {
			String pkg = "package_name="
					+ this.adapter.activity.getApplicationContext()
							.getPackageName();
			String idfaParam = "idfa=" + this.idfa;
			String platformParam = "platform=android&model=" + Build.MODEL
					+ "&brand=google&os=" + Build.VERSION.SDK_INT;
			String adUrl = AppLovinAdapter.AD_URL + "?sdk_key=YOUR_SDK_KEY&"
					+ pkg + "&" + idfaParam
					+ "&format=nast&size=NATIVE&network=mobile&dnt=0&" + platformParam
					+ "&&accept=video&orientation_lock=portrait";

			URL url = new URL(adUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			InputStream is = null;
			try {
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.connect();
			// Only a 301 is followed, and only once, by opening a new connection to the Location
			// header. Other statuses, such as 302, fall through and their body is read as is. The
			// new connection is opened by getInputStream below, and it is the one the finally
			// block disconnects.
			if (connection.getResponseCode() == 301) {
				String newUrl = connection.getHeaderField("Location");
				connection.disconnect();
				connection = (HttpURLConnection) new URL(newUrl)
						.openConnection();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			is = connection.getInputStream();
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				baos.write(buffer, 0, bytesRead);
			}
			// Decoding waits until every chunk is read, so a multi-byte character split across two
			// 1024-byte reads is not broken.
			final String respText = new String(baos.toByteArray(), "UTF-8");
			// Posting to the main Looper makes onAdDataLoaded run on the UI thread, where
			// VideoAdAdapter's callback works on its VideoView.
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable task = new Runnable() {
				public final void run() {
					AdDataFetcher.this.callback.onAdDataLoaded(respText);
				}
			};
			handler.post(task);
			} finally {
				// is stays null when connect or getResponseCode throws before the stream is
				// opened.
				if (is != null) {
					is.close();
				}
				connection.disconnect();
			}
		} catch (Exception e) {
			System.out.println("★getAdDataFromServer:exception");
			e.printStackTrace();
			return;
		}

	}

}
