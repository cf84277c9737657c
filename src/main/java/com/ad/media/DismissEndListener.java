/*
 * Finishes a swipe dismissal once the collapse animation ends. It puts the owner's view back to
 * full opacity, zero translation and its saved height, then posts onDismissed to the owner's
 * handler so the callback runs after this frame.
 */
package com.ad.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

final class DismissEndListener
  extends AnimatorListenerAdapter
{
  final SwipeDismissTouchListener owner;
  final ViewGroup.LayoutParams params;
  final int originalHeight;

  DismissEndListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams params, int originalHeight)
  {
    this.owner = owner;
    this.params = params;
    this.originalHeight = originalHeight;
  }

  @Override
  public final void onAnimationEnd(Animator animator)
  {
    try
    {
      owner.view.setAlpha(1.0F);
      owner.view.setTranslationX(0.0F);
      owner.view.setTranslationY(0.0F);
      // Restoring the height undoes the collapse, which left the view one pixel tall.
      params.height = originalHeight;
      owner.view.setLayoutParams(params);
      owner.handler.post(new SafeTask()
      {

        @Override
        final void execute()
        {
          owner.dismissCallback.onDismissed();
        }
      });
      
      return;
    } catch (Throwable e) {
      Logger.logError(e);
    }
  }
}
