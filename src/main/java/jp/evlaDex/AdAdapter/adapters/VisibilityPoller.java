package jp.evlaDex.AdAdapter.adapters;

import java.util.Timer;
import java.util.TimerTask;

final class VisibilityPoller extends TimerTask {

	final VideoAdAdapter adapter;
	final Timer timer;

	VisibilityPoller(VideoAdAdapter videoAdAdapter, Timer timer) {
		this.adapter = videoAdAdapter;
		this.timer = timer;
	}

	/**
	 * Runs on the Timer thread, which posts the view work to the main thread. Start or pause is
	 * called only when on-screen visibility changes.
	 * lastVisibility starts at -1, so the first tick always acts.
	 */
	public final void run() {
		if (adapter.ended) {
			this.timer.cancel();
			return;
		}

		adapter.activity.runOnUiThread(new Runnable() {
			public void run() {
				int visibility;
				visibility = adapter.container
						.getGlobalVisibleRect(adapter.visibleRect) ? 1 : 0;

				if (adapter.lastVisibility != visibility) {

					adapter.lastVisibility = visibility;
					if (1 == visibility) {
						adapter.videoView.start();
					} else {
						adapter.videoView.pause();
					}
				}
			}
		});
	}
}
