/*
 * Shows one page image in a zoomable PhotoView, or an interstitial ad in its place when no image
 * URL is given. onCreateView reads the image and page URLs from the arguments and picks a color
 * filter from a stored preference. onViewCreated applies the filter and starts the Picasso load,
 * whose callback hides the progress bar and, on success, lets a tap open the page URL. Whenever
 * the fragment is both attached and marked visible, a reading-status preference is set to true.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jp.co.welbeno.R;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.filter.ColorFilterProvider;
import jp.co.welbeno.filter.ColorFilterType1;
import jp.co.welbeno.filter.ColorFilterType2;
import jp.co.welbeno.filter.SepiaColorFilterProvider;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdInstanceHolder;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ページ画像を表示するFragment
 */
public final class PageFragment extends AdAdapterUserFragment {
    private View rootView;
    private ProgressBar progressBar;
    private PhotoView photoView;
    private String imageUrl;
    private String pageUrl;
    /** タッチイベントのリスナ */
    public uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener tapListener;
    private ColorFilterProvider colorFilter;
    /** このFragmentが表示されているかどうかのフラグ */
    private boolean visible = false;

    /**
     * Writes the flag only when an activity is present and the page is visible. It is called from
     * both setUserVisibleHint and onAttach because the hint can arrive before or after attachment;
     * in either order the flag is written once both conditions hold.
     */
    private static void markReadingStatus(boolean isVisibleHint, Activity activity) {
        if (activity == null) return;
        if (!isVisibleHint) return;
        Preferences.getInstance().putBoolean2(R.string.pref_key_reading_status, true);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        this.visible = isVisibleHint;
        markReadingStatus(visible, getActivity());
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        markReadingStatus(visible, getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_viewer, null);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        photoView = rootView.findViewById(R.id.image_content);
        // getArguments() must be non-null here. Either URL may be absent, and onViewCreated treats
        // a missing URL as empty.
        imageUrl = getArguments().getString("img_url");
        pageUrl = getArguments().getString("page_url");
        int mode = 0;
        // The preference is stored as a string. An empty or non-numeric value throws and leaves
        // mode at 0, so no filter is used. For example, "3" gives the sepia provider, and any
        // number outside 1 to 3 leaves colorFilter null.
        try {
            mode = Integer.parseInt(Preferences.getInstance().getString(R.string.pref_key_color_filter, ""));
        } catch (NumberFormatException e) {
            /* ignore */
        }
        if (mode == 1) colorFilter = new ColorFilterType1();
        else if (mode == 2) colorFilter = new ColorFilterType2();
        else if (mode == 3) colorFilter = new SepiaColorFilterProvider();
        return rootView;
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);
        // The caller's listener is set first. Callback onSuccess() replaces it with one that opens
        // pageUrl, but only when pageUrl is non-empty.
        photoView.setOnViewTapListener(this.tapListener);
        if (colorFilter != null) {
            photoView.setColorFilter(colorFilter.createColorFilter());
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.img_white_2_3)
                .error(R.drawable.img_white_2_3)
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(pageUrl)) {
                            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    ShareUtils.openUrl(getActivity(), pageUrl);
                                }});
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }}
                );
        } else {
            // Without an image URL the page becomes an ad slot. The ad view is added to the root,
            // which must be a RelativeLayout for this cast, and the image view is taken out of the
            // layout.
            AdCacheView adView = AdInstanceHolder.INSTANCE.getInstance().createInterstitialAd(getActivity(), adCallbacks);
            ((RelativeLayout) rootView).addView(adView);
            photoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the screen on while reading; the flag applies to the whole activity window, not
        // only to this fragment.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onDestroy() {
        // Drops the drawable so the view stops referencing the loaded image once the fragment is
        // destroyed.
        if (photoView != null)
            photoView.setImageDrawable(null);
        super.onDestroy();
    }
}
