/*
 * Wraps another Adapter and mixes ad rows into its list. While interleaved is set, the first ad
 * sits at firstAdPosition and, if adInterval is nonzero, another ad follows every adInterval
 * positions after it; a firstAdPosition of -9 places no ads. Each list method first asks adIndexOf
 * whether a position is an ad row, and otherwise maps it through toDelegatePosition to the wrapped
 * adapter. The ads list holds one slot per ad position in order, and its size feeds getCount.
 * getView fills empty slots by requesting an ad from fetcher, and the dataObserver registered on
 * the delegate keeps the slot count current.
 */
package com.amoad;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Listのアイテムリストにinterleavingします
 * ページングによるアイテム追加時には{@link DataSetObserver#onChanged()}で通知が来るので,広告アイテムが挿入されるタイミングであればinterleavingを追加します
 */
final class AdInterleavingAdapter extends BaseAdapter {
    /**
     * Holds the ad for one ad position; ad stays null until a request for that position returns
     * one.
     */
    static final class AdSlot {
        NativeAd2 ad;

        AdSlot(NativeAd2 ad) {
            this.ad = ad;
        }
    }

    Adapter delegate;
    /**
     * While false, every method passes positions straight to delegate and ads is ignored.
     */
    boolean interleaved;
    /**
     * Indexed by ad number as returned by adIndexOf, so index 0 is the ad at firstAdPosition.
     */
    List<AdSlot> ads;
    int adInterval;
    int firstAdPosition;
    NativeAdRegistry fetcher;
    String adId;
    private String slotKey;
    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AMoAdNativeListener listener;
    private AMoAdNativeViewCoder viewCoder;
    private DataSetObserver dataObserver;

    /** 本来のアイテムposition -> 広告を除いたアイテムposition */
    private static int toDelegatePosition(final int position, final int firstAdPosition,
            final int adInterval) {
        if (firstAdPosition == -9) {
            return position;
        }
        // Ad positions themselves yield -1, since they have no wrapped item.
        int result = -1;
        if (adInterval == 0) {
            if (position < firstAdPosition) {
                result = position;
            } else if (position > firstAdPosition) {
                result = position - 1;
            }
        } else {
            if (position < firstAdPosition) {
                result = position;
            } else {
                // Example: firstAdPosition 2 and adInterval 4 put ads at 2, 6 and 10; position 7
                // gives t 5, q 1, r 1, so 7 - 1 - 1 = 5, which subtracts the ads at 2 and 6.
                final int t = position - firstAdPosition;
                final int q = t / adInterval;
                final int r = t % adInterval;
                if (r == 0) {
                    return result;
                }
                result = position - q - 1;
            }
        }
        return result;
    }

    private static boolean isAdPosition(int position, int firstAdPosition, int adInterval) {
        int index = adIndexOf(position, firstAdPosition, adInterval);
        return index >= 0;
    }

    /**
     * Returns the ad's number in ads, or -1 for a content row; with adInterval 0 only
     * firstAdPosition is an ad, while first 2 and interval 4 map position 10 to index 2.
     */
    private static int adIndexOf(int position, int firstAdPosition, int adInterval) {
        if (firstAdPosition == -9) {
            return -1;
        }
        int index = -1;
        if (adInterval == 0) {
            if (position == firstAdPosition) {
                index = 0;
            }
        } else {
            if (position < firstAdPosition) {
                return index;
            }
            int t = position - firstAdPosition;
            int q = t / adInterval;
            int r = t % adInterval;
            return r == 0 ? q : index;
        }
        return index;
    }

    @Override
    public final int getCount() {
        if (!interleaved) {
            return delegate.getCount();
        } else {
            // Relies on ads.size() matching the ad positions among the wrapped items, which
            // AdSlotCountObserver keeps up to date.
            return delegate.getCount() + ads.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        int delegatePosition = position;
        if (interleaved) {
            boolean isAdPosition = isAdPosition(position, firstAdPosition, adInterval);
            if (isAdPosition) {
                return null;
            }

            delegatePosition = toDelegatePosition(position, firstAdPosition, adInterval);
        }
        return delegate.getItem(delegatePosition);
    }

    @Override
    public final long getItemId(int position) {
        int delegatePosition = position;
        if (interleaved) {
            boolean isAdPosition = isAdPosition(position, firstAdPosition, adInterval);
            if (isAdPosition) {
                // An ad row has no wrapped item, so -1 stands in for its id.
                return -1;
            }

            delegatePosition = toDelegatePosition(position, firstAdPosition, adInterval);
        }
        return delegate.getItemId(delegatePosition);
    }

    @Override
    public final int getItemViewType(int position) {
        if (!interleaved) {
            return delegate.getItemViewType(position);
        } else {
            boolean isAdPosition = isAdPosition(position, firstAdPosition, adInterval);
            if (isAdPosition) {
                // The ad type takes the one extra index added by getViewTypeCount, right after the
                // wrapped adapter's own types.
                return getViewTypeCount() - 1;
            } else {
                return delegate.getItemViewType(toDelegatePosition(position, firstAdPosition,
                        adInterval));
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (interleaved) {
            final int adIndex = adIndexOf(position, firstAdPosition, adInterval);
            final boolean isAdPosition = adIndex >= 0;
            if (isAdPosition) {
                final AdSlot slot = ads.get(adIndex);
                if (convertView == null) {
                    // A recycled view of the ad type is reused; otherwise the ad layout is
                    // inflated without a parent.
                    convertView = inflater.inflate(layoutResId, null);
                }
                // The callback holds the row only weakly, so a row discarded before the ad arrives
                // is not kept alive, and the callback then does nothing, not even report the
                // result.
                final WeakReference<View> viewRef = new WeakReference<View>(convertView);
                // An empty slot triggers a new request each time the row is drawn, until a
                // response stores an ad in it.
                if (slot.ad == null) {
                    // load ad
                    fetcher.requestAd(adId, new AdLoadListener() {
                        @Override
                        public final void onAdLoaded(String pAdId, AMoAdNativeListener.Result result,
                                NativeAd2 ad) {
                            View rowView = viewRef.get();
                            if (rowView == null) {
                                return;
                            }

                            if (listener != null) {
                                listener.onResult(result);
                            }

                            // A loaded ad is bound to the row's content and events, then stored in
                            // the slot so later getView calls bind it directly without a new
                            // request.
                            if (ad != null) {
                                NativeAdBinder.bindContent(context, rowView, ad, slotKey);

                                NativeAdBinder.bindEvents(context, rowView, ad, adId, slotKey, null,
                                        new NativeListenerWrapper(listener), viewCoder);

                                // 読み込めた広告を割り当てる
                                ads.set(adIndex, new AdSlot(ad));
                            }
                        }
                    });
                } else {
                    // A slot that already holds an ad is bound at once to the given row.
                    NativeAdBinder.bindContent(context, convertView, slot.ad, slotKey);

                    NativeAdBinder.bindEvents(context, convertView, slot.ad, adId, slotKey, null,
                            new NativeListenerWrapper(listener), viewCoder);
                }
                return convertView;
            } else {
                position = toDelegatePosition(position, firstAdPosition, adInterval);
            }
        }
        return delegate.getView(position, convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        if (!interleaved) {
            return delegate.getViewTypeCount();
        } else {
            return delegate.getViewTypeCount() + 1;
        }
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        // The caller's observer is kept by the base class for notifyDataSetChanged, while the
        // internal dataObserver is registered with the wrapped adapter so its changes reach this
        // class first.
        super.registerDataSetObserver(observer);
        delegate.registerDataSetObserver(dataObserver);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        delegate.unregisterDataSetObserver(dataObserver);
    }

}
