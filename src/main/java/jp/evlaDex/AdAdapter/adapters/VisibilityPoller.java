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
	 * Each tick on the Timer thread posts the check to the main thread, where the views live.
	 * Start or pause is called only when on-screen visibility changes.
	 * lastVisibility starts at -1, so the first tick always acts.
	 */
	public final void run() {
		adapter.container.post(new Runnable() {
			@Override
			public void run() {
				if (adapter.ended) {
					timer.cancel();
					return;
				}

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
