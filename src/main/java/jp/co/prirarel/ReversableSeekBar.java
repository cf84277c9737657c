/*
 * A SeekBar that can be mirrored left to right. When direction is 1, drawing is flipped about the
 * view's vertical center line and touch x positions are flipped to match. Any other value gives
 * normal behavior.
 */
package jp.co.prirarel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * direction を変更できるようにしたシークバー。
 */
public class ReversableSeekBar extends SeekBar {
	/**
	 * Only the value 1 mirrors; it starts at 0.
	 */
	private int direction;

	public ReversableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float px = getWidth() / 2.0f;
		float py = getHeight() / 2.0f;
		if (direction == 1) {
			// 左右反転。
			canvas.scale(-1.0f, 1.0f, px, py);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (direction == 1) {
			// タッチイベントも反転。
			event.setLocation(getWidth() - event.getX(), event.getY());
		}

		return super.onTouchEvent(event);
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}
}
