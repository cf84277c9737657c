/*
 * Shows a list of ListableItem in a RecyclerView, with an optional header view before the items
 * and an optional footer view after them. Whenever a header is set, adapter positions are one past
 * list indices. getItemViewType, onBindViewHolder and getItem2 all apply that shift, and
 * adjustCount adds the extra rows to the count. Comic types use an ItemHolder filled from Comic
 * fields. Ads, plain views, the header and the footer use a ContainerHolder whose root view
 * receives a child, and banner ads and plain views span every column of a staggered grid. Views
 * are detached from any earlier parent before they are placed, and AdCacheView children are
 * detached when their container is recycled.
 */
package jp.co.welbeno.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.model.dto.ListableBannerAd;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.welbeno.model.dto.ListableNativeAd;
import jp.co.welbeno.model.dto.ListableView;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.Api.JsonUtil.Comic;

public class ListableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter reads this list directly on every call; a subclass that passes null here must
     * override every method that reads it.
     */
    private List<ListableItem> items;

    /**
     * The setters do not notify the RecyclerView; the header and footer are looked up again on
     * each count, type and bind call.
     */
    View headerView;
    View footerView;

    public ListableItemAdapter(List<ListableItem> items) {
        this.items = items;
    }

    public final void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public final void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The header and footer are tested first so that they always get a container holder,
        // whatever type the items carry.
        if (isFooterPosition(position)
                || isHeaderPosition(position))
            return ListableItem.TYPE_VIEW;

        int offsetPosition = position;
        // With a header set, position 3 reads items index 2.
        if (headerView != null) offsetPosition--;
        return items.get(offsetPosition).getType();
    }

    /**
     * @param position Adapter全体でみたときの位置（このAdapter固有のローカルな位置ではないことに注意）
     */
    boolean isHeaderPosition(int position) {
        if (headerView == null) return false;
        return position == 0;
    }

    /**
     * @param position Adapter全体でみたときの位置（このAdapter固有のローカルな位置ではないことに注意）
     */
    boolean isFooterPosition(int position) {
        if (footerView == null) return false;
        // Goes through getItemCount, so a subclass with its own count still finds the footer at
        // the final position.
        return position == getItemCount() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case ListableItem.TYPE_COMIC:
                return new
                        ItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_item, parent, false));

            case ListableItem.TYPE_RANK_HIGH:
                return new ItemHolder( LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_rank_high, parent, false));

            case ListableItem.TYPE_HIGHLIGHT:
            case ListableItem.TYPE_TOP_NEW_COMIC:
            case ListableItem.TYPE_GENRE_LIST_COMIC:
            case ListableItem.TYPE_TOP_SERIALIZING:
                return new ItemHolder( LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_highlight, parent, false));

            // These containers keep normal layout params and fill a single column.
            case ListableItem.TYPE_GRID_VIEW:
            case ListableItem.TYPE_NATIVE_AD:
                return new ContainerHolder( LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_container, parent, false));
            case ListableItem.TYPE_BANNER_AD:
            case ListableItem.TYPE_VIEW: {
                final ContainerHolder holder = new ContainerHolder( LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_container, parent, false));
                // The inflated view receives its layout params from the parent RecyclerView, so
                // this cast needs a StaggeredGridLayoutManager; full span makes the row cross
                // every column.
                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);
                return holder;
            }

            default:
                // Any type not listed here throws, so every type returned by getItemViewType must
                // be covered.
                throw new RuntimeException("unexpected type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer positions report TYPE_VIEW, so their holders are always containers.
        if (isHeaderPosition(position)) {
            attachView((ContainerHolder) holder, headerView);
            return;
        } else if (isFooterPosition(position)) {
            attachView((ContainerHolder) holder, footerView);
            return;
        }

        int offsetPosition = position;
        if (headerView != null) offsetPosition--;
        ListableItem item = items.get(offsetPosition);
        bindItem(holder, item);
    }

    /**
     * The holder's class must match the one onCreateViewHolder built for this item's type, or the
     * cast throws ClassCastException.
     */
    static void bindItem(RecyclerView.ViewHolder holder, ListableItem item) {
        switch (item.getType()) {
            case ListableItem.TYPE_COMIC:
            case ListableItem.TYPE_RANK_HIGH:
            case ListableItem.TYPE_HIGHLIGHT:
            case ListableItem.TYPE_TOP_NEW_COMIC:
            case ListableItem.TYPE_GENRE_LIST_COMIC:
            case ListableItem.TYPE_TOP_SERIALIZING:
                ((ItemHolder) holder).bind(item);
                break;
            case ListableItem.TYPE_BANNER_AD: {

                final ViewGroup container = ((ContainerHolder) holder).container;
                // The container is cleared because a recycled holder may still hold an earlier
                // view. The ad view must not already have a parent, since addView throws
                // IllegalStateException for such a child.
                container.removeAllViews();
                container.addView(((ListableBannerAd) item).getAdView());
                break;
            }
            case ListableItem.TYPE_NATIVE_AD: {
                final ViewGroup container = ((ContainerHolder) holder).container;
                container.removeAllViews();
                container.addView(((ListableNativeAd)item).getAdView());
                break;
            }
            case ListableItem.TYPE_VIEW:
            case ListableItem.TYPE_GRID_VIEW:
                attachView((ContainerHolder) holder, ((ListableView) item).getView());
                break;
            default:
                throw new RuntimeException("unexpected type");
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only container holders can hold ad views, so item holders need no cleanup.
        if (!(holder instanceof ContainerHolder))
            return;

        final ContainerHolder containerHolder = (ContainerHolder) holder;
        for (int i = 0; i<containerHolder.container.getChildCount(); i++) {
            final View v = containerHolder.container.getChildAt(i);
            // Ad views are detached here so that the cached ad can be placed in another container
            // later.
            if (v instanceof AdCacheView) {
                ((AdCacheView) v).detachFromParent();
                System.out.println("★★★★:adRelease");
            }
        }
    }

    /**
     * A view can have only one parent, so a header or item view that is still inside another
     * holder is removed from it first; the container is then cleared so it shows this view alone.
     */
    static void attachView(ContainerHolder holder, View v) {
        if (v.getParent() != null) {
            final ViewGroup parent = (ViewGroup) v.getParent();
            parent.removeView(v);
        }
        holder.container.removeAllViews();
        holder.container.addView(v);
    }

    @Override
    public int getItemCount() {
        // The count includes the header and footer rows.
        return adjustCount(items.size());
    }

    /**
     * @param position 0<=position<getItemCount()
     * @return このAdapter固有の位置の要素。ヘッダー/フッターの位置ではnull
     */
    public Object getItem2(int position) {
        if (footerView != null) {
            if (position == getItemCount() - 1)
                return null;
        }
        if (headerView != null) {
            if (position == 0)
                return null;
            position--;
        }
        return items.get(position);
    }

    /**
     * @param count ヘッダー/フッターの数を含まない値
     * @return ヘッダー/フッターの数を含む値
     */
    final int adjustCount(int count) {
        // A list of 3 items with a header and a footer gives 5.
        if (headerView != null) count++;
        if (footerView != null) count++;
        return count;
    }

    /**
     * The inflated root view must be a ViewGroup, because it is used directly as the container.
     */
    static final class ContainerHolder extends RecyclerView.ViewHolder {
        final ViewGroup container;
        ContainerHolder(View view) {
            super(view);
            this.container = (ViewGroup) view;
        }
    }

    /**
     * bind checks only genreBg and catchcopyView for null, so every layout used with this holder
     * must provide the other views.
     */
    static final class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView sashView;
        final ImageView rankBadge;
        final ImageView newBadge;
        final TextView titleView;
        final TextView catchcopyView;
        final TextView otherView;
        final View otherBg;
        final ImageView genreBg;

        ItemHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.sashView = (ImageView) view.findViewById(R.id.image_sash);
            this.rankBadge = (ImageView) view.findViewById(R.id.rank_batch);
            this.newBadge = (ImageView) view.findViewById(R.id.image_new_batch);
            this.titleView = (TextView) view.findViewById(R.id.text_title);
            this.catchcopyView = (TextView) view.findViewById(R.id.text_catchcopy);
            this.otherView = (TextView) view.findViewById(R.id.text_other);
            this.otherBg = view.findViewById(R.id.comic_other_bg);
            this.genreBg = (ImageView) view.findViewById(R.id.thumbnail_genre_bg);
        }

        /**
         * @param item Comicのみ表示可能
         */
        final void bind(ListableItem item) {
            // A non-Comic item returns without touching the views, which keep whatever they showed
            // before.
            if (!(item instanceof Comic)) return;
            final Comic comic = (Comic) item;

            final int genreId = (int) comic.genreId;
            // Ranking N selects index N-1, so ranking 3 shows the third icon. Only -1 (no badge)
            // and 1 to 10 are valid, and any other value throws ArrayIndexOutOfBoundsException.
            final int[] rankIcons = {
                    R.drawable.rank_1_ico, R.drawable.rank_2_ico,
                    R.drawable.rank_3_ico, R.drawable.rank_4_ico,
                    R.drawable.rank_5_ico, R.drawable.rank_6_ico,
                    R.drawable.rank_7_ico, R.drawable.rank_8_ico,
                    R.drawable.rank_9_ico, R.drawable.rank_10_ico
            };
            final int[] genreIcons = {
                    R.drawable.cat_ol_l_love, R.drawable.cat_ol_l_adventure,
                    R.drawable.cat_ol_l_gag, R.drawable.cat_ol_l_horror,
                    R.drawable.cat_ol_l_sport, R.drawable.cat_ol_l_gourmet,
                    R.drawable.cat_ol_l_life, R.drawable.cat_ol_l_bl,
                    R.drawable.cat_ol_l_tl, R.drawable.cat_ol_l_novel,
                    R.drawable.cat_ol_l_other
            };

            boolean showCatchcopy = false;
            // Every badge is hidden first because holders are reused between comics.
            sashView.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
            rankBadge.setVisibility(View.GONE);
            otherView.setVisibility(View.GONE);
            otherBg.setVisibility(View.GONE);

            if (comic.ranking != -1) {
                rankBadge.setVisibility(View.VISIBLE);
                rankBadge.setImageResource(rankIcons[(int)comic.ranking-1]);
            }
            if (genreBg != null) {
                int genreBgResId = -1;
                // Genre IDs 1 to 11 select genreIcons[id-1], so genre 5 shows the sport overlay;
                // IDs of 12 and above use the "other" overlay, and IDs below 1 give a negative
                // index.
                if ((comic.genreId-1) >= 11)
                    genreBgResId = R.drawable.cat_ol_l_other;
                else
                    genreBgResId = genreIcons[genreId-1];
                genreBg.setImageResource(genreBgResId);
            }
            // Either flag shows the badge. isLatest picks new_ico, so isVolumeLatest alone shows
            // up_ico.
            newBadge.setVisibility((comic.isLatest || comic.isVolumeLatest) ? View.VISIBLE : View.GONE);
            newBadge.setImageResource((
                    comic.isLatest ? R.drawable.new_ico : R.drawable.up_ico));
            sashView.setVisibility(View.VISIBLE);
            final int sashRes = comic.isCompleted ? R.drawable.complete_ico_s : R.drawable.series_ico_s;
            sashView.setImageResource(sashRes);

            titleView.setText(comic.title);
            titleView.setVisibility(View.VISIBLE);
            // The catch copy is filled in only when the layout has that view and the type is not
            // highlight, top-new or top-serializing; genre-list items in the shared highlight
            // layout do show it.
            showCatchcopy = catchcopyView != null
                    && item.getType() != ListableItem.TYPE_HIGHLIGHT
                    && item.getType() != ListableItem.TYPE_TOP_NEW_COMIC
                    && item.getType() != ListableItem.TYPE_TOP_SERIALIZING;

            if (showCatchcopy) {
                catchcopyView.setText(comic.catchcopy);
                catchcopyView.setVisibility(View.VISIBLE);
            }

            // Every comic type is listed, so each item that reaches this point shows its author
            // names.
            switch (item.getType()) {
                case ListableItem.TYPE_COMIC:
                case ListableItem.TYPE_RANK_HIGH:
                case ListableItem.TYPE_HIGHLIGHT:
                case ListableItem.TYPE_TOP_NEW_COMIC:
                case ListableItem.TYPE_GENRE_LIST_COMIC:
                case ListableItem.TYPE_TOP_SERIALIZING:
                    otherView.setText(comic.getAuthorNames());
                    break;
            }

            otherView.setVisibility(View.VISIBLE);
            otherBg.setVisibility(View.VISIBLE);

            // 画像設定
            final String url = comic.thumbnailUrl;
            // A null or empty URL shows the placeholder directly. Otherwise Picasso loads the
            // image and uses the same drawable while loading and on error.
            if (TextUtils.isEmpty(url)) {
                thumbnail.setImageResource(R.drawable.thumb_null);
                return;
            }
            Picasso.with(thumbnail.getContext())
                    .load(url)
                    .placeholder(R.drawable.thumb_null)
                    .error(R.drawable.thumb_null)
                    .into(thumbnail, null);
        }

    }
}
