/*
 * Shows the tutorial layout, fades its three images in one after another, and closes as soon as a
 * touch is released.
 */
package jp.co.welbeno.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;

public class TutorialOverlayActivity extends AppCompatActivity {

  private static final int[] animatedIds =
      new int[] {R.id.image_move, R.id.image_toolbar, R.id.image_zoom};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.tutorial);

    for (int i = 0; i < animatedIds.length; i++) {

      // Each view gets its own Animation because each one needs a different start offset.
      Animation animation =
          AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
      // The offsets are 250, 500 and 750 ms for i = 0, 1, 2, so the images appear in array order.
      animation.setStartOffset((i + 1) * 250);
      findViewById(animatedIds[i]).startAnimation(animation);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Only the release closes the screen; down and move events go to the superclass.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      finish();
      return true;
    }

    return super.onTouchEvent(event);
  }
}
