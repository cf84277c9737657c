/*
 * Dismisses the dialog it is attached to; VolumeListFragment uses it as the Cancel button of the
 * volume delete confirmation.
 */
package jp.co.welbeno.fragments;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final VolumeListFragment fragment;

    CancelListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
