/*
 * Sets up process-wide state at app start: preferences, a table of ad frames read from seven raw
 * resource lists, the Facebook SDK, the subclass's object graph, analytics trackers, foreground
 * tracking and a shared Volley request queue. Subclasses supply the graph and extra services
 * through the two abstract methods, which onCreate calls in that order partway through setup. The
 * class registers itself for activity lifecycle callbacks so each activity start and stop reaches
 * ForegroundTracker, and onTerminate closes the databases and drops that registration.
 */
package jp.co.welbeno.activities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.activeandroid.ActiveAndroid
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.facebook.FacebookSdk
import com.google.android.gms.analytics.GoogleAnalytics
import dagger.ObjectGraph
import jp.co.welbeno.R
import jp.co.welbeno.content.ComicDatabase
import jp.co.welbeno.model.dto.HttpCache
import jp.co.raltato.comic.util.Logger
import jp.co.raltato.comic.util.Preferences
import jp.co.raltato.comic.util.lifecycle.ForegroundTracker
import jp.evlaDex.AdFrameResolver
import jp.evlaDex.Api.network.RequestQueueHolder
import jp.evlaDex.analytics.GoogleAnalyticsTracker
import jp.evlaDex.analytics.TrackingHooks
import jp.evlaDex.analytics.TrackingManager
import javax.net.ssl.HttpsURLConnection

abstract class ComicApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    //  class fields
    companion object {
        @JvmField
        var initialized = false

        @JvmStatic
        var objectGraph: ObjectGraph? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        Preferences.init(applicationContext)
        // Concatenates every record from the seven lists, then folds them into a map keyed by
        // frame name (枠名) holding (resource id string, frame id); a name found in several lists
        // keeps the last one, so zucks entries override earlier files.
        AdFrameResolver.getInstance().frameMap = mutableListOf<Map<String, String>>().apply {
            addAll(AdFrameResolver.loadFrameList(R.raw.adgene, applicationContext))
            addAll(AdFrameResolver.loadFrameList(R.raw.admob, applicationContext))
            addAll(AdFrameResolver.loadFrameList(R.raw.appvador, applicationContext))
            addAll(AdFrameResolver.loadFrameList(R.raw.five, applicationContext))
            addAll(AdFrameResolver.loadFrameList(R.raw.adstir, applicationContext))
            addAll(AdFrameResolver.loadFrameList(R.raw.fluct, applicationContext))
            addAll(AdFrameResolver.loadFrameList(R.raw.zucks, applicationContext))
        }.fold(mutableMapOf<String, Pair<String, String>>(), { map, frame ->
            val adFrameName = frame["枠名"]
            // The frame id column may be headed either way; the Japanese heading wins when both
            // are present.
            val adFrameId = frame["広告枠ID"] ?: frame["Frame ID"]
            val resId = frame["resId"]

            // Records missing any of the three fields are dropped, including the record holding
            // only resId that ends every parsed list.
            when {
                adFrameName == null -> Unit
                adFrameId == null -> Unit
                resId == null -> Unit
                else -> map[adFrameName] = Pair(resId, adFrameId)
            }

            map
        }).toMap()
        initialized = false
        FacebookSdk.sdkInitialize(applicationContext)

        registerActivityLifecycleCallbacks(this)

        objectGraph = createObjectGraph()

        // With the base isInitialized(), which returns the flag just set to false, logging stays
        // off unless a subclass overrides it.
        Logger.enabled = isInitialized()

        TrackingManager.loadTrackingEvents(this)
        GoogleAnalyticsTracker.let {
            val analytics = GoogleAnalytics.getInstance(applicationContext)
            analytics.setAppOptOut(!GoogleAnalyticsTracker.enabled)
            val tracker = analytics.newTracker(R.xml.analytics)
            GoogleAnalyticsTracker.trackers[GoogleAnalyticsTracker.TrackerId.APP_TRACKER] = tracker
            GoogleAnalyticsTracker.sendNoticeSent()
        }

        TrackingHooks.setupApplication(this)

        initAppServices()

        ForegroundTracker.init()

        HttpCache.deleteAllCache()

        // HurlStack gets no URL rewriter and the default HTTPS socket factory; the queue is shared
        // with other code through RequestQueueHolder.
        val ssf = HttpsURLConnection.getDefaultSSLSocketFactory()
        RequestQueueHolder.requestQueue = Volley.newRequestQueue(this, HurlStack(null, ssf))
    }

    override fun onTerminate() {
        super.onTerminate()
        ActiveAndroid.dispose()
        ComicDatabase.getInstance(this).close()
        unregisterActivityLifecycleCallbacks(this)
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    protected open fun isInitialized(): Boolean = initialized

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        ForegroundTracker.onStarted()
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        ForegroundTracker.onStopped()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    //  abstract methods
    protected abstract fun createObjectGraph(): ObjectGraph

    protected abstract fun initAppServices()
}
