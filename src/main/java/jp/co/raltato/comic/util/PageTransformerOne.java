package jp.co.raltato.comic.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page-turn animation 1: the page leaving to the left slides away as usual, and the page coming
 * from the right is revealed underneath it, fading in and growing from 75 %.
 */
public final class PageTransformerOne implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || 1 <= position) {
			// Off screen.
			page.setAlpha(0f);
		} else if (position <= 0) {
			// Page leaving to the left (or the page at rest).
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			// Page coming from the right: held in place against the slide and scaled up.
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
