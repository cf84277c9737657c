/*
 * Loads tracking rules from an XML resource into an in-memory list. For each user action it picks
 * the first rule that matches the scene, action label and sub-action. loadTrackingEvents must run
 * before trackAction; until then, or if loading fails before any entry is read, the list is empty
 * and nothing is tracked. A matching rule with GA "ON" goes to GoogleAnalyticsTracker as an event
 * or screen view, and one with REPRO "ON" goes to TrackingHooks.logEvent.
 */
package jp.evlaDex.analytics

import android.content.Context
import android.util.Log
import com.google.android.gms.analytics.HitBuilders
import jp.co.welbeno.R
import org.xmlpull.v1.XmlPullParser

/**
 * トラッキング関連を管理するクラス
 */
object TrackingManager{


	/** トラッキングイベント情報を保持するコレクション */
	private val events : MutableList<TrackingEvent> = ArrayList<TrackingEvent>()

	/**
	 * トラッキングイベント情報を保持するクラス
	 */
	class TrackingEvent {
		/** 順番 */
		var number = -1

		/** 呼び出された元のSceneName */
		var sceneName = ""

		/** どのようなｵﾍﾟﾚｰｼｮﾝが行われた際に取得されるか 画面 | ﾀｯﾌﾟ | ﾀﾞｲｱﾛｸﾞ */
		var action = ""

		/** カテゴリ */
		var category = ""

		/** サブアクション */
		var subAction = ""

		/** GoogleAnalyticsトラッキングを行う場合は"ON" */
		var gaFlag = ""

		/** repro.ioトラッキングを行う場合は"ON" */
		var reproFlag = ""
	}

	/**
	 * 初期化処理
	 *
	 * @param context Context
	 */
	fun loadTrackingEvents(context : Context) {
		try {
			val parser = context.resources.getXml(R.xml.tracking_event_data)

			// Cleared first so a reload replaces the list; if parsing throws midway, the entries
			// read up to that point remain.
			events.clear()

			var eventType = parser.eventType

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A new object is made for every parser event; only START_TAG events fill it, and
				// all others keep number -1, so the check below drops them.
				val eventData : TrackingEvent = TrackingEvent()
				if (eventType == XmlPullParser.START_TAG) {
					for (i in 0..parser.attributeCount) {
						// 属性ごとの例外は無視して次の属性へ進む
						try {
							val attributeName : String? = parser.getAttributeName(i)
							val value = parser.getAttributeValue(i)
							if (attributeName != null) {
								// Unknown attribute names are ignored; a non-numeric "no" throws
								// inside the per-attribute try, leaving number at -1.
								when(attributeName) {
									"no" -> eventData.number = value.toInt()
									"sceneName" -> eventData.sceneName = value
									"category" -> eventData.category = value
									"action" -> eventData.action = value
									"subAction" -> eventData.subAction = value
									"GA" -> eventData.gaFlag = value
									"REPRO" -> eventData.reproFlag = value
								}
							}
						} catch (e : Exception) {
						}
					}
				}
				// Only positive numbers are kept: for example no="3" is added, while a missing
				// "no" or no="0" is skipped.
				if(eventData.number > 0) {
					events.add(eventData)
				}
				eventType = parser.next()
			}
		} catch(e : Exception){
			// 何らかの例外が発生している ここではこの例外をcatchするのみとする
			e.printStackTrace()
		}
	}

	fun trackAction(sceneName: String?, actionType: ActionType, subAction: String) {
		// These labels must equal the XML action attribute text exactly, because matching compares
		// strings.
		val action : String = when(actionType){
			ActionType.SCREEN -> "画面"
			ActionType.TOUCH -> "タップ"
			ActionType.DIALOG -> "ダイアログ"
			else -> ""
		}

		// A null scene matches only rules whose sceneName is literally "[ANY]"; it is not a
		// wildcard for other scenes.
		val sceneKey = sceneName ?: "[ANY]"

		// 該当するトラッキングイベントの取得 見つからない場合はnullが返る
		val matchedEvent = events.firstOrNull { it.sceneName == sceneKey && it.action == action && it.subAction == subAction }

		matchedEvent?.let { event ->
			println("tracking:★★★★★★★★★★★★★v:${event.category}:${event.action}")

			if (event.gaFlag == "ON") {
				// Any other action text sends nothing to Google Analytics, even with GA set to
				// "ON".
				when (event.action) {
					"タップ", "ダイアログ" -> {
						GoogleAnalyticsTracker.trackEvent(event.category, event.action)
					}
					"画面" -> {
						// Screen views use the rule's category as the screen name; with no
						// APP_TRACKER registered, nothing is sent or logged.
						GoogleAnalyticsTracker.getTracker(GoogleAnalyticsTracker.TrackerId.APP_TRACKER)?.apply {
							setScreenName(event.category)
							send(HitBuilders.ScreenViewBuilder().build())
							Log.v("Analytics_Google", event.category)
						}
					}
				}
			}

			// Checked independently of the GA flag, so one event can reach both services.
			if (event.reproFlag == "ON") {
				TrackingHooks.logEvent(event.category, event.action)
			}
		}
	}



	enum class ActionType(){
		SCREEN, TOUCH, DIALOG
	}

}
