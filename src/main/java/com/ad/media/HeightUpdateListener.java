/*
 * Drives the collapse step of a swipe dismissal: it writes each animated integer into the shared
 * layout params as the height and reapplies them to the owner's view.
 */
package com.ad.media;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class HeightUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final SwipeDismissTouchListener owner;
  final ViewGroup.LayoutParams params;

  HeightUpdateListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams params)
  {
    this.owner = owner;
    this.params = params;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator){
    try {
      params.height = ((Integer)animator.getAnimatedValue()).intValue();
      owner.view.setLayoutParams(params);
    } catch (Throwable e) {
      Logger.logError(e);
    }
  }
}
