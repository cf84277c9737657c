/*
 * Opens the ad's clickUrl with an ACTION_VIEW intent on every touch event, whether down, move or
 * up. Returning false leaves the event unconsumed, so the view's other touch handling still runs.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

final class VideoTouchListener implements View.OnTouchListener {

	final VideoAdAdapter adapter;
	final VideoAdAdapter.AdData data;

	VideoTouchListener(VideoAdAdapter videoAdAdapter,
			VideoAdAdapter.AdData adData) {
		this.adapter = videoAdAdapter;
		this.data = adData;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(data.clickUrl));
		// The container's context is the Activity passed to VideoAdAdapter, so the intent is
		// started from that Activity.
		adapter.container.getContext().startActivity(intent);
		return false;
	}

}
