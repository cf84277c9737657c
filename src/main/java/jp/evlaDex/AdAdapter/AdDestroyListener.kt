/*
 * Single-method hook; AdCacheView registers one to detach itself on view destruction.
 */
package jp.evlaDex.AdAdapter

interface AdDestroyListener {
    fun onCallback()
}
