/*
 * Handles the OK button of the comic delete confirmation. It logs a touch event, starts the
 * fragment's deleteRunnable on a new thread and shows a progress dialog on the fragment. The
 * fragment's refresh step dismisses that dialog after the delete attempt.
 */
package jp.co.welbeno.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.co.welbeno.R;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

    final VolumeListFragment2 fragment;

    DeleteConfirmListener2(VolumeListFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {

        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(fragment), TrackingManager.ActionType.TOUCH, "削除する");

        new Thread(fragment.deleteRunnable).start();
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getString(R.string.deleting));
        // The back key cannot close the dialog; only refreshRunnable in the fragment dismisses it.
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();
    }
}
