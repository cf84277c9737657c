/*
 * Keeps Google Analytics trackers in a map keyed by TrackerId and sends event hits through the
 * APP_TRACKER entry. getTracker returns null for an absent ID, so trackEvent then sends nothing.
 * The map itself is public, and only getTracker is synchronized.
 */
package jp.evlaDex.analytics

import android.util.Log
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.messaging.FirebaseMessaging

/**
 * GoogleAnalytics Trackerを管理する
 */
object GoogleAnalyticsTracker {

	enum class TrackerId {
		APP_TRACKER // アプリ 全体のトラッカー
	}

	@JvmField
	val trackers = HashMap<TrackerId, Tracker>()

	/**
	 * Tracker を取得する
	 * @param trackerId トラッカーID
	 * @return Trackerインスタンス
	 */
	@Synchronized
	fun getTracker(trackerId: TrackerId): Tracker?  {

		var ret : Tracker? = null

		if (trackers.containsKey(trackerId)) {
			ret = trackers[trackerId]
		}

		return ret
	}

	@JvmField
	var enabled: Boolean = true

	fun trackEvent(category: String,
				   action: String) {
		getTracker(GoogleAnalyticsTracker.TrackerId.APP_TRACKER)?.apply{
			send(
					HitBuilders.EventBuilder()
							.setCategory(category)
							.setAction(action)
							.setLabel("")
							.setValue(0L)
							.build())
		}

		// Runs outside the apply block, so it logs even when no tracker was found.
		Log.v("Analytics_Google", action + " : " + category + " :  : 0");
	}

	fun sendNoticeSent(){
		// Subscribes this device to the Firebase Messaging topic "isNoticeSend"; it is separate
		// from the tracker map.
		FirebaseMessaging.getInstance().subscribeToTopic("isNoticeSend")
	}
}
