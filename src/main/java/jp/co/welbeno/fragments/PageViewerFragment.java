/*
 * Shows one comic page as a zoomable image, loading and decrypting the page file off the UI
 * thread. onCreateView reads the page id from the arguments and the color filter and low-quality
 * preferences. onViewCreated then hands the tap listener to the PhotoView and starts a
 * PageLoadTask. The task stores the decoded image in the shared bitmap field and displays it, or
 * shows an error image and a toast on failure. onDestroy sets a flag and recycles the bitmap, so a
 * task that finishes later does not touch the views. Whenever the page is visible while attached,
 * a reading-status preference is set to true.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

import jp.co.welbeno.R;
import jp.co.welbeno.filter.ColorFilterProvider;
import jp.co.welbeno.filter.ColorFilterType1;
import jp.co.welbeno.filter.ColorFilterType2;
import jp.co.welbeno.filter.SepiaColorFilterProvider;
import jp.co.welbeno.model.PageRecord;
import jp.co.raltato.comic.util.CryptoUtil;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import uk.co.senab.photoview.PhotoView;

public final class PageViewerFragment extends Fragment {
    /**
     * Handed to the PhotoView once in onViewCreated, so it must be assigned before the view is
     * created; later assignments are not picked up.
     */
    public uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener listener;
    private ProgressBar progressBar;
    private PhotoView photoView;
    /**
     * Stays null when no filter is selected; chosen in onCreateView from the color filter
     * preference.
     */
    private ColorFilterProvider colorFilter;
    /**
     * Written by the load task's background thread and read on the UI thread in onPostExecute and
     * onDestroy, where it is recycled.
     */
    private Bitmap bitmap;
    /**
     * Becomes -1 when the arguments carry no page_id, which makes the load task skip loading and
     * show the error image.
     */
    private long pageId;
    private boolean lowQualityMode = false;
    private PageViewerCallback callback;
    private boolean visibleToUser = false;
    /**
     * Set in onDestroy so that a load task finishing afterwards recycles its bitmap instead of
     * displaying it.
     */
    private boolean destroyed = false;

    public PageViewerFragment() {
    }

    /**
     * Writes the reading-status preference as true only when the page is visible and an activity
     * is attached. It is called from both setUserVisibleHint and onAttach because the visibility
     * hint can arrive before or after attachment.
     */
    private static void markAsRead(boolean visibleToUser, Activity activity) {
        if (activity == null) return;
        if (!visibleToUser) return;

        Preferences.getInstance().putBoolean2(R.string.pref_key_reading_status, true);
    }

    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        markAsRead(visibleToUser, getActivity());
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // callback stays null when the host activity does not implement PageViewerCallback.
        if (activity instanceof PageViewerFragment.PageViewerCallback) {
            this.callback = (PageViewerFragment.PageViewerCallback) activity;
        }

        markAsRead(this.visibleToUser, getActivity());
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("+ onCreate(LayoutInflater, ViewGroup, Bundle)");
        View view = inflater.inflate(R.layout.page_viewer, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        photoView = (PhotoView) view.findViewById(R.id.image_content);
        pageId = getArguments().getLong("page_id", -1L);
        Logger.logDebug("  pageId:" + pageId);
        int colorfilterType = 0;

        // The preference is stored as a string; an empty or non-numeric value keeps type 0, which
        // leaves colorFilter null. For example, "3" selects the sepia provider.
        try {
            colorfilterType = Integer.parseInt(Preferences.getInstance().getString(R.string.pref_key_color_filter, ""));
        }
        catch (NumberFormatException ignored) {
        }

        if(colorfilterType == 1) {
            this.colorFilter = new ColorFilterType1();
        }
        else if(colorfilterType == 2) {
            this.colorFilter = new ColorFilterType2();
        }
        else if(colorfilterType == 3) {
            this.colorFilter = new SepiaColorFilterProvider();
        }
        // Read once per view creation; the load task uses it to pick the sampled decode.
        lowQualityMode = Preferences.getInstance().getBoolean(R.string.pref_key_low_quality_mode, false);
        return view;
    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView.setOnViewTapListener(listener);
        // Loading starts only after the view exists, so onPostExecute can reach photoView and
        // progressBar.
        PageViewerFragment.PageLoadTask loadTask = new PageViewerFragment.PageLoadTask();
        loadTask.execute();
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the screen on while the window of the hosting activity is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void onDestroy() {
        destroyed = true;
        // The drawable is cleared before recycling so the view no longer references the recycled
        // bitmap.
        if (photoView != null) {
            photoView.setImageDrawable(null);
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the page's encrypted file off the UI thread and decrypts it into the fragment's bitmap
     * field; the result is shown in onPostExecute on the UI thread.
     */
    final class PageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        protected final Bitmap doInBackground(Void[] params) {
            return loadBitmap();
        }

        private Bitmap loadBitmap() {
            Bitmap result = null;
            // Nothing is loaded for a negative page id or a detached fragment; the result stays
            // null and onPostExecute shows the error image.
            if(pageId >= 0 && getActivity() != null) {
                Logger.logDebug("  execute image load task : " + pageId);
                try {
                    PageRecord page = PageRecord.findPage(pageId);
                    Activity activity = getActivity();
                    Logger.logInfo("  path:" + page.path);
                    byte[] contentData = null;

                    // An empty path or a missing file leaves contentData null, and that value then
                    // goes to the decrypt call as it is.
                    if(!TextUtils.isEmpty(page.path)) {
                        File file = new File(PageRecord.resolvePath(activity, page.path));
                        if(file.exists()){
                            Logger.logInfo("  file is exists:" + page.path);
                            contentData = CryptoUtil.readFileBytes(file);
                        }
                        else {
                            Logger.logWarning("  file is not exists:" + page.path);
                        }
                    }

                    // Both decrypt calls take their key from CryptoUtil.getAndroidId16;
                    // low-quality mode picks the sampled variant.
                    bitmap = lowQualityMode ?
                            CryptoUtil.decryptBitmapSampled(contentData, CryptoUtil.getAndroidId16(getActivity()), 2) :
                            CryptoUtil.decryptBitmap(contentData, CryptoUtil.getAndroidId16(getActivity())) ;
                }
                catch (OutOfMemoryError | Exception e) {
                    Logger.printException(e);
                    bitmap = null;
                    System.gc();
                }
                result = bitmap;
            }
            return result;
        }

        protected final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // If the fragment was destroyed meanwhile, the decoded bitmap is recycled and none of
            // the views are touched.
            if (destroyed) {
                if (result != null) result.recycle();
                bitmap = null;
                return;
            }
            if (photoView != null) {
                progressBar.setVisibility(ProgressBar.INVISIBLE);

                // Checks the field rather than result; both hold the same bitmap once loading ran,
                // and a recycled bitmap counts as a failure.
                if (bitmap == null || bitmap.isRecycled()) {
                    Logger.logErrorMessage("  image is null!");
                    photoView.setImageResource(android.R.drawable.ic_menu_report_image);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            PageViewerCallback target = callback;
                        }
                    }
                }
                else {
                    // A new filter is created from the provider chosen in onCreateView each time a
                    // page is shown.
                    if(colorFilter != null) photoView.setColorFilter(colorFilter.createColorFilter());
                    photoView.setImageBitmap(bitmap);
                    if (callback != null) {
                        PageViewerCallback target = callback;
                    }
                    Logger.logDebug("  image size : " + bitmap.getWidth() + " x " + bitmap.getHeight());
                }
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach stores it when present.
     */
    public interface PageViewerCallback {
        void toggleControls();
    }
}
