/*
 * Keeps one static, lock-guarded map of ad views so a screen can reuse an unattached view instead
 * of building a new one. getOrCreate first drops entries older than the given number of seconds.
 * It then probes keys by rising index and returns the first free view of the same activity, or
 * builds one at the first empty key. A new view registers itself in the map and shows the first
 * spot from its list, and each onCancel moves on to the next spot.
 */
package jp.evlaDex.AdAdapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import jp.co.raltato.comic.callbacks.Callback
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class AdCacheView private constructor(
    val activity: Activity,
    var adUser: AdCallbackRegistry,
    var callList: MutableList<AdSpotConfig>,
    val currentHash: String
) : FrameLayout(activity), Callback {

    private val createdAt: Long = System.currentTimeMillis()
    /**
     * Stays uninitialized when the call list is empty at construction.
     */
    private lateinit var adView: AdContainerView

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Registration happens in init, so the view is already in the map when getOrCreate returns
        // it.
        cacheLock.withLock {
            println("★★★★:addCache:$currentHash")
            cache[currentHash] = this
        }
        loadNextCallItem()
    }

    fun detachFromParent() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Consumes callList from the front; it is the same list object the caller passed to
     * getOrCreate, so each call shortens the caller's list by one. An empty list leaves the
     * current child in place.
     */
    private fun loadNextCallItem() {
        cacheLock.withLock {
            if (callList.size > 0) {
                val item = callList[0]
                callList.removeAt(0)
                adView = AdContainerView(
                    activity,
                    item.adType,
                    item.spotId,
                    adUser,
                    this
                )
                // Clears the previous spot's view so only one AdContainerView is a child at a
                // time.
                removeAllViews()
                addView(adView)
            }
        }
    }

    override fun onComplete() {
    }

    override fun onFailure(spotId: String) {
    }

    /**
     * A cancelled spot falls through to the next entry; once the list is used up, nothing changes.
     */
    override fun onCancel() {
        println("★★★★error!!!:")
        loadNextCallItem()
    }

    companion object {
        private val cache: MutableMap<String, AdCacheView> = mutableMapOf()
        private val cacheLock = ReentrantLock()

        fun getOrCreate(
            activity: Activity,
            adUser: AdCallbackRegistry,
            callList: MutableList<AdSpotConfig>,
            sequenceId: Int,
            delay: Int
        ): AdCacheView {

            // delay is in seconds, so 30 becomes 30000 ms.
            removeExpired(delay * 1000)

            // キーの基底を作成
            val baseKey = if (callList.isNotEmpty()) {
                "$" + callList[0].spotId
            } else {
                ""
            }

            val activityHash = "$" + activity.javaClass.name.hashCode()
            // Picks a random slot from 0 up to sequenceId minus one: sequenceId 4 and a draw of
            // 0.7 give 2.8, so 2. A zero or negative sequenceId always gives 0.
            val randomHash = if (sequenceId <= 0) 0 else (Math.random() * sequenceId % sequenceId).toInt()

            var currentHash = ""
            var index = 0
            // A cached view is reused only when it has no parent; attached ones move on to the
            // next index.
            // So do those made for another activity, such as one since destroyed.
            while (true) {
                // Builds keys such as $$<name hash>_$<spotId>_2_0. activityHash already carries a
                // leading $, so every key begins with two.
                currentHash = "$" + activityHash + "_" + baseKey + "_" + randomHash + "_" + index
                val userCache = cache[currentHash]
                if(userCache != null){
                    if(userCache.parent == null && userCache.activity === activity){
                        println("★★★★:userCache:$userCache")
                        return userCache
                    }
                }else{
                    break
                }
                index++
            }

            val userCache = AdCacheView(
                activity,
                adUser,
                callList,
                currentHash
                )
            // Detaching on destroy leaves the view without a parent, and that is what lets a later
            // getOrCreate from the same activity reuse it.
            adUser.addDestroyViewCallback(object: AdDestroyListener{
                override fun onCallback() {
                    userCache.detachFromParent()
                    println("★:onDestroyView:$currentHash")
                }

            })

            return userCache
        }

        /**
         * Removes entries strictly older than delay milliseconds; an entry exactly delay old
         * stays.
         */
        private fun removeExpired(delay: Int) {

            cacheLock.withLock {
                val currentTime = System.currentTimeMillis()
                val expiredKeys = cache
                    .filter { delay < (currentTime - it.value.createdAt) }
                    .keys

                expiredKeys.forEach { key ->
                    cache.remove(key)
                }

                println("★★★★:" + cache.size)
            }
        }
    }
}
