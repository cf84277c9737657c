/*
 * Lists every stored comic that has volumes, with an ad view in a non-selectable list header at
 * position 0. onStart and refreshRunnable rebuild the adapter and ask CalculateUseStrageService
 * for the used storage size, which comes back through a ResultReceiver. A row tap sends the
 * comic's URL to the host activity as a command. A long press stores the row in selectedComic and
 * offers a delete; DeleteConfirmListener2 runs deleteRunnable on a worker thread and shows
 * progressDialog. deleteRunnable then posts refreshRunnable through handler, which dismisses the
 * dialog and reloads the list.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.content.CalculateUseStrageService;
import jp.co.welbeno.content.ShareUtils;
import jp.co.raltato.comic.util.CryptoUtil;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.UriCommandHandler.CommandListener;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class VolumeListFragment2 extends AdAdapterUserFragment implements AdapterView.OnItemClickListener {
    /**
     * Created in the constructor on the constructing thread's looper; the worker thread posts the
     * refresh and the error dialog through it.
     */
    private final Handler handler;
    public ListView listView;
    private boolean pendingReload;
    /**
     * Created in each onCreateView and placed inside the list's header view.
     */
    private AdCacheView adView;
    /**
     * Runs on a worker thread started by DeleteConfirmListener2. It deletes selectedComic, so the
     * context menu must have set that field first.
     */
    final Runnable deleteRunnable;
    /**
     * Posted after a delete attempt. It closes the progress dialog opened by
     * DeleteConfirmListener2, then rebuilds the list and the storage size.
     */
    private final Runnable refreshRunnable;
    /**
     * Null unless the host activity implements CommandListener; onItemClick relies on it being
     * set.
     */
    private CommandListener host;
    /**
     * Set by onCreateContextMenu from the pressed row and read by onContextItemSelected and
     * deleteRunnable.
     */
    private ComicInfo selectedComic;

    /**
     * Created and shown by DeleteConfirmListener2, and dismissed by refreshRunnable.
     */
    ProgressDialog progressDialog;

    public VolumeListFragment2() {
        this.handler = new Handler();
        this.refreshRunnable = new Runnable() {
            public final void run() {
                Logger.logDebug("+ run()");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                VolumeListFragment2.this.refreshViews();
            }
        };
        this.pendingReload = false;
        this.deleteRunnable = new Runnable() {
            public final void run() {
                Activity activity = getActivity();
                // Skips the delete when the fragment is detached or its activity is closing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                try {
                    // Every volume of the selected comic has its pages deleted and its download
                    // state reset before the comic record itself is deleted.
                    for (VolumeInfo volume: VolumeInfo.repository.listByComicInfoId(selectedComic.mComicMasterId)) {
                        VolumeInfo.repository.deletePages(getActivity(), volume.mComicId);
                        VolumeInfo.repository.resetDownload(volume.mComicId);
                    }
                    selectedComic.delete();
                } catch (Exception e) {
                    Logger.printException(e);
                    // This runs on the worker thread, so the error alert is posted to the handler
                    // instead of being shown from here.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.error_cannot_delete_comic);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                }
                // Reached after success and after a caught failure alike, so the progress dialog
                // is dismissed and the list shows what remains.
                handler.post(VolumeListFragment2.this.refreshRunnable);
            }
        };
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.logDebug("  MyListFragment onAttach");
        if (activity instanceof CommandListener) {
            this.host = (CommandListener) activity;
        }
        this.pendingReload = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug("  MyListFragment onCreateView");

        View view = inflater.inflate(R.layout.fragment_my_volume_list, null);
        this.listView = (ListView) view.findViewById(R.id.list_volume);
        // Long-pressing a row then goes through onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);

        this.adView = AdInstanceHolder.getInstance().createSplashAd(this, adCallbacks);

        View adHeader = inflater.inflate(R.layout.fragment_volume_list_ad_header, null);
        ViewGroup adContainer = (ViewGroup) adHeader.findViewById(R.id.volume_container_ad);

        // The header is added as non-selectable and takes list position 0. This is why the click
        // and context-menu handlers ignore position 0 and use getItemAtPosition to map later
        // positions to comics.
        listView.addHeaderView(adHeader, null, false);
        adContainer.addView(this.adView);
        return view;
    }

    public void onStart() {
        super.onStart();
        // Runs on every start, so the list and storage size are reloaded each time the fragment
        // starts.
        refreshViews();
    }

    /**
     * Reloads the comic list and requests the current storage size; used by onStart and by
     * refreshRunnable after a delete.
     */
    private void refreshViews() {
        createAdapter();
        updateStorageSize();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) return;

        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "各作品");

        ComicInfo item = (ComicInfo) listView.getItemAtPosition(position);
        if (item == null) return;
        // The comic's URL is parsed into a Uri and handed to the host activity's onCommand.
        String comicUrl = ShareUtils.getComicUrl(getActivity(), item.mComicMasterId);
        host.onCommand(Uri.parse(comicUrl));
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // menuInfo is an AdapterContextMenuInfo because the context menu was registered on the
        // ListView.
        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if(pos == 0) return;

        ComicInfo item = (ComicInfo) listView.getItemAtPosition(pos);
        if(item == null) return;

        // Remembered for onContextItemSelected and deleteRunnable, since the selected menu item
        // does not carry the row.
        this.selectedComic = item;

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.fragment_volume_list_context, menu);
        menu.setHeaderTitle(selectedComic.mComicName);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Returns true, consuming the event, even when no comic is selected or the item is not
        // delete.
        if(selectedComic == null) return true;

        if (item.getItemId() == R.id.menu_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_volume_title);
            builder.setMessage(R.string.warn_delete_volume);
            // OK starts the delete through DeleteConfirmListener2, while Cancel only dismisses the
            // dialog.
            builder.setPositiveButton(android.R.string.ok,  new DeleteConfirmListener2(this));
            builder.setNegativeButton(android.R.string.cancel, new CancelListener2(this));
            builder.show();
        }
        return true;
    }

    /**
     * Rebuilds the adapter from all comics that have volumes, and returns early while the fragment
     * has no view.
     */
    private void createAdapter() {
        Logger.logDebug("- createAdapter()");
        View view = getView();
        if (view == null) return;

        // Loaded on the calling thread, which is the UI thread when called from onStart or
        // refreshRunnable.
        List<ComicInfo> library = ComicInfo.companion.findWithVolumes();
        if (library.isEmpty()) {
            Logger.logDebug("  volume is empty ");
            // The browser button is hidden in both branches.
            view.findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_browser).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.text_empty).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btn_browser).setVisibility(View.GONE);
        }
        // Each refresh replaces the old adapter with a new one instead of updating it in place.
        VolumeAdapter adapter = new VolumeAdapter(getActivity(), R.layout.row_volume_list_image, library);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        // Hides the loading spinner once a list has been set.
        getView().findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
    }

    private void updateStorageSize() {
        // The receiver's new Handler binds result delivery to the calling thread, so
        // onReceiveResult can update views.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                // For result code 0 the label keeps its previous text.
                if (resultCode == 0) return;

                TextView textLocalSize = (TextView) activity.findViewById(R.id.text_local_size);

                long size = resultData.getLong("storage_size", -1);
                // A missing size (-1) or zero leaves the label unchanged.
                if (0 < size) {
                    double d = size;
                    DecimalFormat sizeFormat = new DecimalFormat("###,###,##0.0");
                    // Bytes to megabytes, for example 5,242,880 / 1024 / 1024 = 5.0, shown as
                    // "5.0MB" after the label prefix. 1,610,612,736 bytes gives "1,536.0MB" with
                    // the pattern's grouping separator.
                    float mb = (float) (d / 1024f / 1024f);
                    textLocalSize.setText(getResources().getString(R.string.local_file_size) + sizeFormat.format(mb) + "MB");
                }
            }
        };

        // Starts the storage calculation service with the receiver as its reply channel.
        CalculateUseStrageService.start(getActivity(), receiver);
    }

    /*
    実際に画面に表示されたとき
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A screen event is recorded only when the fragment becomes visible.
        if (!isVisibleToUser) return;
        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.SCREEN, "");
    }

    /**
     * Builds each row from the given comics. For the thumbnail, summary and name it prefers the
     * locally stored record with the same master id.
     */
    final class VolumeAdapter extends ArrayAdapter<ComicInfo> {
        private final Context context;
        private final LayoutInflater inflater;
        private final int rowLayoutId;
        private final List<ComicInfo> comics;

        public VolumeAdapter(Context context, int rowLayoutId, List<ComicInfo> comics) {
            super(context, rowLayoutId, comics);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rowLayoutId = rowLayoutId;
            this.comics = comics;
        }

        /**
         * Returns 0 for an empty list. The ListView's header wrapper already subtracts the header,
         * so position is the comic's own index.
         */
        public final long getItemId(int position) {
            if (comics == null || comics.isEmpty()) {
                return 0;
            }
            else {
                return (long) comics.get(position).getId();
            }
        }

        public final int getCount() {
            // Zero for a null or empty list, so the ListView shows only the header.
            return comics != null && comics.size() != 0 ? comics.size() : 0;
        }

        /**
         * convertView is not reused: each call inflates a new row through buildRow, so rows fade
         * in each time they are bound.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position);
        }

        private View buildRow(int position) {
            Animation fadeIn = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
            // Random delay of 100 to 199 ms, because Math.random() is below 1.0 and the cast adds
            // 0 to 99; this staggers the row fade-ins.
            int startOffsetMillis = 100 + (int) (Math.random() * 100.0D);
            fadeIn.setStartOffset(startOffsetMillis);
            fadeIn.setInterpolator(new OvershootInterpolator());
            Logger.logDebug("  offset time : " + fadeIn.getStartOffset());
            View row = this.inflater.inflate(this.rowLayoutId, null);
            ComicInfo comic = this.comics.get(position);
            ImageView thumbnailView = (ImageView) row.findViewById(R.id.image_thumbnail);
            Bitmap bitmap = null;
            long localComicId = comic.mComicMasterId;
            // The local record with the same master id, if one exists, overrides the thumbnail
            // URL, summary and name from the list item.
            ComicInfo localItem = ComicInfo.companion.findByMasterId(localComicId);
            String thumbnailUrl = comic.mThumbnailUrl;
            String summaryText = comic.create();
            String comicName = comic.mComicName;

            if (localItem != null)
            {
                byte[] thumbnailData = localItem.mThumbnail;

                // A failed decrypt is logged and leaves bitmap null, so the row falls back to the
                // URL.
                if (thumbnailData != null) {
                    try {
                        bitmap = CryptoUtil.decryptBitmap(thumbnailData, CryptoUtil.getAndroidId16(this.context));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                thumbnailUrl = localItem.mThumbnailUrl;
                summaryText = localItem.create();
                comicName = localItem.mComicName;
            }

            Logger.logDebug("thumbnailUrl:" + thumbnailUrl);

            // Order of preference: the decrypted local thumbnail, then the URL loaded through
            // Picasso with thumb_null as placeholder and error image, then thumb_null itself when
            // the URL is empty.
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
            }
            else {
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    Picasso.with(this.context).load(thumbnailUrl).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null).into(thumbnailView, null);
                }
                else {
                    thumbnailView.setImageResource(R.drawable.thumb_null);
                }
            }

            TextView title = (TextView) row.findViewById(R.id.text_title);
            TextView summary = (TextView) row.findViewById(R.id.text_summary);
            title.setText(comicName);
            summary.setText(summaryText);
            TextView releaseTime = (TextView) row.findViewById(R.id.anticipate_text_title);
            TextView date = (TextView) row.findViewById(R.id.anticipate_text_release);
            ImageView balloonView = (ImageView) row.findViewById(R.id.anticipate_hukidashi);
            TextView anticipateSummary = (TextView) row.findViewById(R.id.anticipate_text_summary);
            View anticipateArea = row.findViewById(R.id.anticipate_area);
            // All the anticipation views are hidden in every row.
            releaseTime.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            balloonView.setVisibility(View.GONE);
            anticipateSummary.setVisibility(View.GONE);
            anticipateArea.setVisibility(View.GONE);

            // Starts the fade-in with the random offset set above as the row is returned to the
            // list.
            row.startAnimation(fadeIn);
            return row;
        }
    }
}
