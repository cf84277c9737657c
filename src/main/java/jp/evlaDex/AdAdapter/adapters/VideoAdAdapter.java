/*
 * Video ad spot whose work is all in the constructor and chained across three threads. First it
 * places a VideoView in a FrameLayout sized size.x by size.y. It then looks up the advertising ID
 * on one thread and passes it to AdDataFetcher on a second thread. The fetched XML is handled on
 * the main thread: parseAdXml extracts the URLs, an impression ping goes out, the video is loaded
 * paused, and a VisibilityPoller starts on a Timer. loadAd must be called with a registry so that
 * destruction sets ended, which is the only thing that stops the poller.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.StringReader;
import java.util.Timer;

import jp.co.raltato.comic.callbacks.Callback;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdDestroyListener;
import jp.evlaDex.AdAdapter.AdViewSpot;

import org.xmlpull.v1.XmlPullParser;

public final class VideoAdAdapter extends AdViewSpot {
	ViewGroup container;
	boolean ended = false;

	@SuppressWarnings("unused")
	private int playState = 0;
	int lastVisibility = -1;
	Rect visibleRect = new Rect();

	@SuppressWarnings("unused")
	private boolean autoPlay = true;

	VideoView videoView = null;

	public VideoAdAdapter(final Activity activity, String location_id,
			final Callback callback, Point size) {
		super(activity, location_id, callback);

		// videoView is always null here because its field initializer runs before the constructor
		// body, so this block always builds the view.
		if (this.videoView == null) {
			this.videoView = new VideoView(this.activity);
			final FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// The video fills the frame in both directions and is centred.
			videoParams.gravity = Gravity.CENTER;
			this.videoView.setLayoutParams(videoParams);
			this.videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public final void onPrepared(final MediaPlayer mp) {
							// Preparation happens after setVideoURI further down, and from then on
							// the ad plays muted and loops.
							mp.setVolume(0.0F, 0.0F);
							mp.setLooping(true);
						}
					});
			this.videoView
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public final boolean onError(MediaPlayer mp, int what,
								int extra) {
							// Returning true marks the error as handled, so VideoView does not run
							// its own error handling and playback just stays paused.
							VideoAdAdapter.this.videoView.pause();
							return true;
						}
					});
		}

		this.container = new FrameLayout(activity);
		// LayoutParams take pixels, so size must already be in pixels.
		container.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
		this.videoView.setBackgroundColor(Color.TRANSPARENT);
		container.addView(this.videoView);

		AdIdfaCallback idfaCallback = new AdIdfaCallback() {
			public final void onAdvertisingId(String id) {

				AdDataCallback dataCallback = new AdDataCallback() {
					public final void onAdDataLoaded(String xml) {
						// parseAdXml never returns null, and any field it did not find is "". So
						// an empty videoUrl means no Video element had text starting with "http".
						final VideoAdAdapter.AdData adData = parseAdXml(xml);
						if (adData.videoUrl.isEmpty()) {
							listener.onCancel();
							return;
						}

						final VideoAdAdapter adapter = VideoAdAdapter.this;
						VideoTouchListener touchListener = new VideoTouchListener(
								adapter, adData);
						videoView.setOnTouchListener(touchListener);

						// If there is no impression tracker this is "", and the resulting URL
						// error is swallowed inside TrackerPinger.
						String impressionUrl = adData.impressionUrl;
						TrackerPinger pinger = new TrackerPinger(
								adapter, impressionUrl);
						Thread thread = new Thread(pinger);
						thread.start();

						videoView.setVideoURI(Uri.parse(adData.videoUrl));
						// The video stays paused until VisibilityPoller finds the container on
						// screen.
						videoView.pause();

						listener.onComplete();

						// The first tick comes after 1000 ms and then repeats every 1000 ms, until
						// a tick sees ended set and cancels the timer.
						final Timer timer = new Timer();
						timer.schedule(new VisibilityPoller(adapter, timer),
								1000, 1000);
					}
				};

				AdDataFetcher fetcher = new AdDataFetcher(
						VideoAdAdapter.this, id, dataCallback);
				Thread fetchThread = new Thread(fetcher);
				fetchThread.start();
			}

		};

		// The advertising ID lookup blocks, so it runs off the main thread. If it throws, no ad is
		// requested and the spot is cancelled on the main thread.
		Thread idThread = new Thread(new Runnable() {

			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = null;
					adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(VideoAdAdapter.this.activity
									.getApplicationContext());
					String advertisingId = adInfo.getId();

					// リスナーに返す
					idfaCallback.onAdvertisingId(advertisingId);
				} catch (Exception e) {
					// 広告IDを取得できない場合は広告を取得しない
					VideoAdAdapter.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onCancel();
						}
					});
				}
			}

		});

		idThread.start();

	}

	public View createView() {
		return container;
	}
	
	@Override
	public void loadAd(AdCallbackRegistry adCallbackRegistry) {
		// This destroy hook is the only place ended becomes true, so without a call to loadAd the
		// visibility timer keeps firing.
		adCallbackRegistry.addDestroyCallback(new AdDestroyListener() {

			@Override
			public void onCallback() {
				ended = true;

			}
		});

	}

	/**
	 * Walks the pull-parser events in a single pass. Any event with a name (start or end tag)
	 * updates currentTag and reads its type attribute. Any text beginning with "http" is then
	 * stored according to currentTag. For example, a Tracker start tag with type="impression"
	 * followed by text starting with "http" fills impressionUrl. A later match overwrites an
	 * earlier one.
	 */
	final AdData parseAdXml(String xml) {
		AdData adData = new AdData();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));

			String currentTag = "";
			String tagType = "";

			// XMLを読み進める。
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				// Each event has its own try, so an exception while handling one event is printed
				// and parsing goes on with the next event.
				try {
					String tagText = parser.getText();
					if (tagText == null) {
						tagText = "";
					}

					String tagName = parser.getName();
					if (tagName == null) {
						tagName = "";
					}

					if (0 < tagName.length()) {
						currentTag = tagName;
						tagType = parser.getAttributeValue(null, "type");
					}

					if (tagText.startsWith("http")) {
						if (currentTag.equals("Video")) {
							adData.videoUrl = tagText;
						}
						if (currentTag.equals("Action")) {
							adData.clickUrl = tagText;
						}
						if (currentTag.equals("Tracker")
								&& tagType.equals("impression")) {
							adData.impressionUrl = tagText;
						}
					}

					// Width and height are kept as raw attribute strings, and a missing attribute
					// leaves "".
					if (tagName.equals("Image")) {
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							String attrName = parser.getAttributeName(i);
							if (attrName == null)
								attrName = "";

							String attrVal = parser.getAttributeValue(i);
							if (attrVal == null)
								attrVal = "";

							if (attrName.equals("width")) {
								adData.imageWidth = attrVal;
							}
							if (attrName.equals("height")) {
								adData.imageHeight = attrVal;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adData;
	}

	/**
	 * Every field starts as "", and parseAdXml assigns only non-null strings, so callers can test
	 * isEmpty() without a null check.
	 */
	final class AdData {
		String videoUrl = "";
		String imageWidth = "";
		String imageHeight = "";
		String clickUrl = "";
		String impressionUrl = "";

		private AdData() {
		}
	}

	/**
	 * Receives the raw response body from AdDataFetcher on the main thread.
	 */
	static abstract interface AdDataCallback {
		public abstract void onAdDataLoaded(String xml);
	}

	/**
	 * Called on the ID lookup thread with the advertising ID.
	 */
	static abstract interface AdIdfaCallback {
		public abstract void onAdvertisingId(String id);
	}

}
