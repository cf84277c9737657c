/*
 * Negative-button handler for the delete confirmation dialog; it only dismisses the dialog and
 * leaves the selected comic as it was.
 */
package jp.co.welbeno.fragments;

import android.content.DialogInterface;

final class CancelListener2 implements DialogInterface.OnClickListener {

    final VolumeListFragment2 fragment;

    CancelListener2(VolumeListFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
