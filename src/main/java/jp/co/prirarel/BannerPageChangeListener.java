/*
 * Links a BannerSliderView to its ViewPager's page events. Selecting a page copies its position
 * into currentPage and refreshes the indicators. Each scroll callback restarts the slider's
 * five-second auto-advance timer.
 */
package jp.co.prirarel;

import androidx.viewpager.widget.ViewPager;

public final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final BannerSliderView sliderView;

    public BannerPageChangeListener(final BannerSliderView sliderView) {
        super();
        this.sliderView = sliderView;
    }

    @Override
    public final void onPageSelected(final int position) {
        sliderView.currentPage = position;
        sliderView.updateIndicators();
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Removing before reposting keeps at most one pending advance, so the slide moves only
        // after 5000 ms with no scrolling.
        sliderView.handler.removeCallbacks(sliderView.nextPageRunnable);
        sliderView.handler.postDelayed(sliderView.nextPageRunnable, 5000);
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {}
}
