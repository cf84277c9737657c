/*
 * Relays the outcome of starting a volume download back to VolumeDownloadFragment2. Result code 1
 * hands over the download id and starts the fragment's progress polling; other codes, or a missing
 * or finishing activity, are ignored.
 */
package jp.co.welbeno.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.FragmentActivity;

class DownloadResultReceiver extends ResultReceiver {
    final VolumeDownloadFragment2 fragment;

    DownloadResultReceiver(VolumeDownloadFragment2 fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (resultCode == 1) {
            fragment.downloadId = resultData.getLong("download_id");

            fragment.handler.post(fragment.progressPoller);
        }
    }
}
