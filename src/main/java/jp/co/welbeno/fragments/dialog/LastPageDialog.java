/*
 * Shows a full-screen, title-less, transparent dialog holding two ad views, one in a top container
 * and one in a bottom container, plus a close button. The parent class
 * AdAdapterUserSupportFragment supplies onCreateDialog, dismiss and the adCallbacks that both ads
 * report to. onCreateDialog keeps the Dialog so that onStart can size and style its window.
 */
package jp.co.welbeno.fragments.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.welbeno.R;
import jp.evlaDex.AdAdapter.AdAdapterUserSupportFragment;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdInstanceHolder;

public final class LastPageDialog extends AdAdapterUserSupportFragment {
    /**
     * The top slot holds a banner ad view; the bottom slot holds an ad view created by
     * createSourceInterstitialAd.
     */
    private AdCacheView topAdView;
    private AdCacheView bottomAdView;
    /**
     * Assigned in onCreateDialog and read in onStart, which runs later in the fragment lifecycle.
     */
    private Dialog dialog;

    @Override
    public final void onStart() {
        super.onStart();

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // A touch outside does not close the dialog, so it closes only through the close button or
        // another dismiss call.
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog = dialog;
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // New ad views are created on every onCreateView. No view is added to a second parent when
        // the view hierarchy is rebuilt.
        topAdView = AdInstanceHolder.getInstance().createSourceBannerAd(this, adCallbacks);
        bottomAdView = AdInstanceHolder.getInstance().createSourceInterstitialAd(this, adCallbacks);

        View rootView = inflater.inflate(R.layout.dialog_lastpage_rectangle, null);
        ViewGroup topAdRectangle = rootView.findViewById(R.id.container_ad_top);
        ViewGroup bottomAdRectangle = rootView.findViewById(R.id.container_ad_bottom);
        topAdRectangle.addView(topAdView);
        // The ad views are placed inside the layout's existing containers, so their size and
        // position follow those containers.
        bottomAdRectangle.addView(bottomAdView);

        final ImageView closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

}
