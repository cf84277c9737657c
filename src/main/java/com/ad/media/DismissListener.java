/*
 * Dialog dismiss listener that forwards every dismissal to the controller's dismissDialog, whose
 * once-only guard makes a repeat call return early; errors are logged, not thrown.
 */
package com.ad.media;

import android.content.DialogInterface;

final
class DismissListener implements DialogInterface.OnDismissListener {
    final AdInterstitialController controller;

    DismissListener(AdInterstitialController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        try
        {
            this.controller.dismissDialog();
            return;
        }
        catch (Throwable t)
        {
            Logger.logError(t);
        }
    }
}
