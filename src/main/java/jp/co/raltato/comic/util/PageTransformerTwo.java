package jp.co.raltato.comic.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page-turn animation 2: while sliding, both pages shrink (to 85 % at most) and fade (to 50 %),
 * and return to full size and opacity once centred.
 */
public final class PageTransformerTwo implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || 1 <= position) {
			// Off screen.
			page.setAlpha(0f);
			return;
		}

		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float verticalMargin = page.getHeight() * (1 - scale) / 2;
		float horizontalMargin = page.getWidth() * (1 - scale) / 2;
		// The shrunk page is pulled back towards the centre by its side margin.
		if (position < 0) {
			page.setTranslationX(horizontalMargin - verticalMargin / 2);
		} else {
			page.setTranslationX(-horizontalMargin + verticalMargin / 2);
		}
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
