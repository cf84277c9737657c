/*
 * Sets up a RecyclerView as a vertical staggered grid, filled through a WrappedAdapter that puts
 * the optional header and footer around a ListableArrayAdapter. The first setItems builds the
 * adapters and a tap listener; later calls only replace the items and reapply the header and
 * footer. When the registry's destroy-view callbacks run, the adapter is detached, so the next
 * setItems builds everything again.
 */
package jp.evlaDex

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import jp.co.welbeno.adapters.ListableItemAdapter
import jp.co.welbeno.adapters.WrappedAdapter
import jp.co.welbeno.content.ShareUtils
import jp.co.welbeno.model.dto.ListableItem
import jp.co.raltato.comic.util.DisplayUtil
import jp.co.raltato.comic.util.RecyclerTouchListener
import jp.co.raltato.comic.util.UriCommandHandler
import jp.evlaDex.Api.JsonUtil.Comic
import jp.evlaDex.AdAdapter.AdCallbackRegistry
import jp.evlaDex.AdAdapter.AdDestroyListener

class RecyclerViewOption(
    internal val activity: Activity,
    adapterUser: AdCallbackRegistry,
    @JvmField val recyclerView: RecyclerView,
    internal val spanCount: Int) {

    /**
     * Read on every setItems, so assign these before the call; changes show on the next call.
     */
    @JvmField var headerView: ViewGroup? = null
    @JvmField var footerView: ViewGroup? = null

    private var wrappedAdapter : ListableItemAdapter? = null
    private var listAdapter : WrappedAdapter.ListableArrayAdapter? = null
    /**
     * Kept so that a rebuild can remove the previous listener before adding the new one.
     */
    private var touchListener : RecyclerTouchListener? = null

    init {
        // The column count comes from DisplayUtil, but the tap check below compares item view
        // types against spanCount itself, not against this value.
        val columnCount = DisplayUtil.getGridColumnCount(recyclerView.context, spanCount)
        recyclerView.layoutManager = StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)

        adapterUser.addDestroyViewCallback(object: AdDestroyListener {
            override fun onCallback() {
                // A null adapter sends the next setItems down the initAdapter path.
                recyclerView.adapter = null
                println("★:onDestroyView:RecyclerViewOption")
            }
        })
    }

    private fun initAdapter(items: List<ListableItem>, callback: UriCommandHandler.CommandListener) {
        listAdapter = WrappedAdapter.ListableArrayAdapter(activity, items)

        val wrapped = WrappedAdapter(listAdapter)
        wrapped.setHeaderView(headerView)
        wrapped.setFooterView(footerView)

        recyclerView.adapter = wrapped

        // After a detach and rebuild, the old listener would otherwise stay and handle taps
        // alongside the new one.
        if (touchListener != null)
            recyclerView.removeOnItemTouchListener(touchListener!!)

        touchListener = RecyclerTouchListener(activity, object : RecyclerTouchListener.OnItemTapListener {
            override fun onItemTapped(i: Int): Boolean {
                // Only rows whose view type equals spanCount are taken as comics; taps on any
                // other row return false.
                if (wrapped.getItemViewType(i) == spanCount) {
                    // The comic's id builds the share URL passed to the command listener, and the
                    // listener's result becomes the tap result.
                    val comic = wrapped.getItem2(i) as Comic

                    return callback.onCommand(Uri.parse(ShareUtils.getComicUrl(activity, comic.id)))
                }

                return false
            }
        })
        recyclerView.addOnItemTouchListener(touchListener!!)

        wrapped.notifyDataSetChanged()
        wrappedAdapter = wrapped
    }

    private fun updateAdapter(items: List<ListableItem>) {
        listAdapter?.setItems(items)
        wrappedAdapter?.setHeaderView(headerView)
        wrappedAdapter?.setFooterView(footerView)
        wrappedAdapter?.notifyDataSetChanged()
    }

    /**
     * A null adapter means first use or a destroyed view, so everything is built; otherwise only
     * the items change and callback is not used.
     */
    fun setItems(items: List<ListableItem>, callback: UriCommandHandler.CommandListener) {
        if (recyclerView.adapter == null) {
            initAdapter(items, callback)
        } else {
            updateAdapter(items)
        }
    }


}
