/*
 * A banner carousel that inflates its slider layout into itself, hidden at first, with a ViewPager
 * inside a PagerContainer and a row of page indicators. BannerPagerAdapter builds one clickable
 * image page per entry in banners; a tap is tracked and its URL is handed to urlClickListener. The
 * arrow buttons post runnables that move one page from currentPage, and BannerPageChangeListener
 * writes currentPage back and reschedules nextPageRunnable. banners and adapter must be assigned
 * before rebuildIndicators runs, because it reads the page count from adapter.
 */
package jp.co.prirarel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.evlaDex.Api.JsonUtil.Banner;
import jp.evlaDex.analytics.TrackingManager;

public class BannerSliderView extends LinearLayout implements View.OnClickListener {

    /**
     * The two arrow button ids; init makes this view their click listener, and onClick tells them
     * apart by id.
     */
    private static final int[] buttonIds = { R.id.btn_slider_left, R.id.btn_slider_right };

    /**
     * Created on the constructing thread; the page runnables and the listener's five-second
     * auto-advance all run through it.
     */
    public final Handler handler = new Handler();

    /**
     * Receives each tapped banner's URL as a Uri, so it must be set before a banner can be tapped.
     */
    public UriCommandHandler.CommandListener urlClickListener;
    public String screenName;

    public ViewGroup sliderRoot;
    public PagerContainer pagerContainer;

    private ViewGroup indicatorContainer;

    public PagerAdapter adapter;

    private LayoutInflater inflater;

    /**
     * Read by position in instantiateItem; null counts as zero pages in getCount.
     */
    public List<Banner> banners;

    /**
     * Written by BannerPageChangeListener; the page runnables step from it and updateIndicators
     * marks the child at this index.
     */
    public int currentPage;

    public BannerSliderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerSliderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BannerSliderView(final Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // With this view as root the layout is attached here and the root is returned, so
        // sliderRoot is this view.
        sliderRoot = (ViewGroup) inflater.inflate(R.layout.part_slider_area, this);

        pagerContainer = (PagerContainer) sliderRoot.findViewById(R.id.pager_container);
        indicatorContainer = (ViewGroup) sliderRoot.findViewById(R.id.page_controller);
        // Stays hidden until other code shows it.
        sliderRoot.setVisibility(View.GONE);

        for (int buttonId : buttonIds) {
            sliderRoot.findViewById(buttonId).setOnClickListener(this);
        }
    }

    final void updateIndicators() {
        // Exactly the child whose index equals currentPage is selected; if currentPage is past the
        // last child, none is.
        for(int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View indicator = indicatorContainer.getChildAt(i);
            if (currentPage == i) {
                indicator.setSelected(true);
            } else {
                indicator.setSelected(false);
            }
        }
    }

    /**
     * Adds one indicator per adapter page, so with 3 banners there are 3 dots, each with the same
     * left and right margin, then reapplies the selection.
     */
    public final void rebuildIndicators() {
        indicatorContainer.removeAllViews();

        int margin = getResources().getDimensionPixelOffset(R.dimen.big_banner_progress_margin);

        for(int i=0; i< adapter.getCount(); i++) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.big_banner_progress, null);
            ImageView indicator = new ImageView(getContext());
            indicator.setImageDrawable(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicator.setLayoutParams(params);
            indicatorContainer.addView(indicator);
        }

        updateIndicators();
    }

    final public class BannerPagerAdapter extends PagerAdapter {

        private BannerPagerAdapter() {
        }

        public BannerPagerAdapter(final byte unused) {
            this();
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {

            // The page is inflated without a parent and added to the container below; the returned
            // view is the page key that isViewFromObject compares by identity.
            View layout = inflater.inflate(R.layout.row_banner_item, null);
            final Banner banner = banners.get(position);
            ImageView imageView = (ImageView) layout.findViewById(R.id.img_banner);

            // With a null or empty imageUrl nothing is loaded and the image keeps its layout
            // default.
            if (!TextUtils.isEmpty(banner.imageUrl)) {
                Picasso.with(imageView.getContext())
                        .load(banner.imageUrl)
                        .placeholder(R.drawable.thumb_null_320x150)
                        .error(R.drawable.thumb_null_320x150)
                        .into(imageView, null);
            }

            container.addView(layout);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is tracked before the URL is parsed and forwarded to
                    // urlClickListener.
                    TrackingManager.INSTANCE.trackAction(screenName, TrackingManager.ActionType.TOUCH, "TOPバナー");

                    Logger.logDebug("  banner.mUrl:" + banner.url);
                    urlClickListener.onCommand(Uri.parse(banner.url));
                }
            });

            return layout;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public final int getCount() {
            return banners == null ? 0 : banners.size();
        }
    };

    /**
     * Moves one page forward with animation; ViewPager clamps the index, so on the last page
     * nothing moves.
     */
    public final Runnable nextPageRunnable = new Runnable() {
        @Override
        public void run() {
            pagerContainer.getViewPager().setCurrentItem(currentPage + 1, true);
        }
    };

    private final Runnable prevPageRunnable = new Runnable() {
            @Override
            public void run() {
                pagerContainer.getViewPager().setCurrentItem(currentPage - 1, true);
            }
        };

    /**
     * The move is posted to the handler, not run at once; ids other than the two arrow buttons are
     * ignored.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_slider_right) {
            handler.post(nextPageRunnable);
        } else if (id == R.id.btn_slider_left) {
            handler.post(prevPageRunnable);
        }
    }
}
