/*
 * Handles OK on the volume delete confirmation. It starts the fragment's deleteRunnable on a new
 * thread, then shows a non-cancelable progress dialog. The dialog is stored in the fragment's
 * deletingDialog field so that refreshRunnable can dismiss it once the delete has finished.
 */
package jp.co.welbeno.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.co.welbeno.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final VolumeListFragment fragment;

    DeleteConfirmListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Thread deleteThread = new Thread(fragment.deleteRunnable);
        deleteThread.start();

        fragment.deletingDialog = new ProgressDialog(fragment.getActivity());
        fragment.deletingDialog.setMessage(fragment.getString(R.string.deleting));
        fragment.deletingDialog.setCancelable(false);
        fragment.deletingDialog.show();
    }
}
