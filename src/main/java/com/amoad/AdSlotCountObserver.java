/*
 * Recounts ad slots whenever the wrapped adapter's data changes, grows or shrinks the adapter's
 * ads list to match, and then notifies the interleaving adapter's own observers. Its adapter field
 * must be set before any notification arrives.
 */
package com.amoad;

import android.database.DataSetObserver;

final class AdSlotCountObserver extends DataSetObserver {
    AdInterleavingAdapter adapter;

    @Override
    public final void onChanged() {
        int itemCount = adapter.delegate.getCount();

        int nAds = 0;
        int firstAdPosition = adapter.firstAdPosition;
        int adInterval = adapter.adInterval;

        if (firstAdPosition != -9) {
            if (adInterval == 0) {
                // With a single ad, it appears only once there are more items than
                // firstAdPosition.
                if (itemCount > firstAdPosition) {
                    nAds = 1;
                }
            } else if (itemCount >= firstAdPosition) {
                // Each gap between ads holds adInterval - 1 items, and a partial last gap still
                // gets an ad before it; 10 items with first 2 and interval 4 give 8 / 3 = 2,
                // remainder 2, so 3 ads at 2, 6 and 10.
                nAds = (itemCount - firstAdPosition) / (adInterval - 1);

                int remainder = (itemCount - firstAdPosition) % (adInterval - 1);
                if (remainder > 0) {
                    nAds++;
                }
            }
        }

        // Slots are added or removed only at the end, so ads already loaded into earlier slots
        // stay in place.
        int diff = nAds - adapter.ads.size();
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                adapter.ads.add(new AdInterleavingAdapter.AdSlot(null));
            }
        } else if (diff < 0) {
            diff = -diff; // 負を正に
            if (diff <= adapter.ads.size()) {
                for (int i = 0; i < diff; i++) {
                    // 末尾に向かって削除
                    adapter.ads.remove(adapter.ads.size() - 1);
                }
            }
        }

        // 最後に実行
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        // An invalidated wrapped list is passed on unchanged, without recounting slots.
        adapter.notifyDataSetInvalidated();
    }
}
