package jp.co.prirarel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Adds no behaviour of its own. The constructors pass through to LinearLayout, so it can be
 * inflated from XML or built in code.
 */
public class StampView extends LinearLayout {
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 * @param defStyleAttr スタイル属性
	 */
	public StampView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public StampView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public StampView(final Context context) {
		super(context);
	}
}
