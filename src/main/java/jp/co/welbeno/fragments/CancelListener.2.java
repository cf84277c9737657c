package jp.co.welbeno.fragments;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

    final VolumeListFragment2 fragment;

    CancelListener(VolumeListFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Only closes the dialog. selectedComic stays set until another context menu replaces it.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
