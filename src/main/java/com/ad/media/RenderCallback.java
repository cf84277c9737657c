package com.ad.media;

/**
 * Called by CallbackDispatcher with the view whenever its listener is replaced.
 */
interface RenderCallback {
  void onRender(CreativeView creativeView);
}
