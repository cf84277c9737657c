/*
 * Shows the controller's full-screen dialog: it unpauses the creative, seeds the controller's last
 * screen size so the 200 ms tick rebuilds panels only after a real size change, then shows the
 * dialog and resizes its window.
 */
package com.ad.media;

import android.view.WindowManager;

final
class ShowTask extends SafeTask {
    final AdInterstitialController controller;

    ShowTask(AdInterstitialController controller)
    {
        this.controller = controller;
    }

    @Override
    final void execute()
    {
        this.controller.videoController.setPaused(false);
        this.controller.lastWidth = this.controller.screenInfo.getScreenWidth();
        this.controller.lastHeight = this.controller.screenInfo.getScreenHeight();

        this.controller.dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps every other window setting while only the size
        // changes.
        layoutParams.copyFrom(this.controller.dialog.getWindow().getAttributes());
        // The window fills both dimensions.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.controller.dialog.getWindow().setAttributes(layoutParams);
    }
}
