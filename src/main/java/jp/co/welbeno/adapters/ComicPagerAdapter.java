/*
 * Supplies the fragments of a comic viewer pager whose pages run: a first page, one viewer per
 * page ID, one page per image banner, and a last page. The orientation flips that order: ascending
 * puts the first page at position 0, descending puts it at the highest position. getItem,
 * isLastPosition and toPageIndex share this mapping, and getPageCount adds the two fixed pages.
 * The first and last page fragments are cached and reused. All other fragments are built fresh on
 * each request, and getItemPosition makes the pager rebuild every page whenever the data changes.
 */
package jp.co.welbeno.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.welbeno.fragments.FirstPageFragment;
import jp.co.welbeno.fragments.LastPageFragment;
import jp.co.welbeno.fragments.PageFragment;
import jp.co.welbeno.fragments.PageViewerFragment;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.Api.JsonUtil.ImageBanner;

public final class ComicPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Built on first request and then reused, so its arguments come from the comicId in effect at
     * that moment.
     */
    private LastPageFragment lastPageFragment;

    /**
     * Reused across requests; only its listener is refreshed each time it is returned.
     */
    private FirstPageFragment adFragment;

    /**
     * -1 means no comic, and the last page then gets no arguments.
     */
    public long comicId = -1;

    /**
     * While this is empty the pager shows no pages at all, even when banners are present.
     */
    public final List<Long> pageIds = new ArrayList<>();

    /**
     * 0と2は位置の昇順にページを並べ、それ以外は逆順に並べる
     */
    public int orientation;

    /**
     * Handed to the first page, the banner pages and the page viewers when they are created.
     */
    public uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener listener;

    /**
     * ページ配列
     */
    public List<ImageBanner> pageInfos = new ArrayList<>();

    public ComicPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    /**
     *
     * @param position
     * @return 最終ページの位置ならtrue
     */
    public boolean isLastPosition(int position)
    {
        // Index of the highest position; with 3 page IDs and 1 banner the count is 6, so this is
        // 5.
        int itemCount = getPageCount() - 1;
        if(orientation == 0 ||
                orientation == 2) {
            return itemCount <= position;
        }

        // In descending order the last page sits at position 0.
        return position <= 0;
    }

    /**
     * Banners follow the page IDs in index order; with 3 IDs, index 3 is the first banner. This is
     * always false when there are no banners.
     */
    public boolean isImagePosition(int position)
    {
        if(pageInfos.size() > 0)
        {
            return toPageIndex(position) >= pageIds.size();
        }
        return false;
    }

    /**
     * Turns a pager position into an index over page IDs followed by banners; it has no meaning at
     * the first or last positions.
     */
    private int toPageIndex(int position) {
        // In ascending order the first page at position 0 comes before the pages, so position 1
        // maps to index 0.
        int curPosition = position - 1;
        if(orientation != 0 &&
                orientation != 2) {

            // Descending example with a count of 6: position 4 gives index 0 and position 1 gives
            // index 3, the first banner.
            curPosition = getPageCount() - position - 1 - 1;
        }
        return curPosition;
    }

    // 指定位置のページのFragment
    @Override
    public Fragment getItem(int position) {
        int itemCount = getPageCount() - 1;
        // The first page is the mirror of isLastPosition: position 0 when ascending, the highest
        // position when descending.
        boolean isFirstPosition = orientation != 0 && orientation != 2 ? itemCount <= position : position <= 0;
        if(isFirstPosition){
            adFragment = adFragment == null ? new FirstPageFragment() : adFragment;
            adFragment.listener = listener;
            return adFragment;
        }

        if(isLastPosition(position))
        {
            Logger.logDebug("isLastPage");
            if(lastPageFragment == null)
            {
                LastPageFragment fragment = new LastPageFragment();
                if(comicId != -1)
                {
                    Bundle args = new Bundle(2);
                    args.putLong("comic_id", comicId);
                    args.putLong("category_id", -1);
                    fragment.setArguments(args);
                }
                lastPageFragment = fragment;
            }
            return lastPageFragment;
        }
        if(isImagePosition(position))
        {
            ImageBanner imageBanner = new ImageBanner();
            if(pageInfos.size() > 0) {
                // Subtracting the number of page IDs turns the combined index into a banner index.
                imageBanner = pageInfos.get(toPageIndex(position) - pageIds.size());
            }
            Bundle args = new Bundle(2);
            PageFragment pageFragment = new PageFragment();
            args.putString("img_url", imageBanner.imageUrl);
            args.putString("page_url", imageBanner.url);
            pageFragment.setArguments(args);
            pageFragment.tapListener = this.listener;
            return pageFragment;

        }

        Bundle args = new Bundle(1);
        // Only page-viewer positions reach here, so the index lies within pageIds.
        long pageId = pageIds.get(toPageIndex(position));
        args.putLong("page_id", pageId);
        PageViewerFragment pageViewerFragment = new PageViewerFragment();
        pageViewerFragment.setArguments(args);
        pageViewerFragment.listener = listener;
        return pageViewerFragment;
    }

    // ページ数
    @Override
    public int getCount() {
        return getPageCount();
    }

    public int getPageCount() {
        if(pageIds.isEmpty())
            return 0;
        int bannerCount = 0;
        if(pageInfos != null && pageInfos.size() > 0)
        {
            bannerCount = pageInfos.size();
        }

        // 先頭ページと最終ページの分を加える
        return pageIds.size() + bannerCount + 1 + 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // When the object is a Fragment, a garbage collection is requested.
        if(object instanceof  Fragment){
            System.gc();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and re-request every page on notifyDataSetChanged,
        // so changes to the orientation or the lists take effect.
        return POSITION_NONE;
    }
}
