/*
 * Shows the volumes of one comic, chosen by the comic_id argument, as a list under a comic
 * information header, with ads in a list header, a list footer and a screen container. refreshList
 * loads volumes and comic info, binds the header and builds a new adapter; it runs on view
 * creation, after the anticipate result, after a delete and on a changed unzip state, while
 * onResume only rebuilds rows. A throttled tap acts by download status. A long press stores the
 * volume in selectedVolume, which the delete confirmation reads on a background thread before
 * refreshRunnable reloads through handler.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.MainActivity;
import jp.co.welbeno.activities.VolumeDownloadAnticipateActivity;
import jp.co.welbeno.activities.VolumeDownloadOverlayActivity;
import jp.co.welbeno.activities.VolumeListActivity;
import jp.co.welbeno.factory.RowFactory;
import jp.co.welbeno.factory.RowFactory.RowRenderer;
import jp.co.welbeno.fragments.dialog.AnticipateDialog;
import jp.co.welbeno.fragments.dialog.ComicDescriptionDialog;
import jp.co.welbeno.fragments.dialog.ShareDialog2;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdCacheView;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.Api.JsonUtil.Author;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class VolumeListFragment extends AdAdapterUserFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static boolean sVisible = false;

    /**
     * Set from the comic_id argument in onCreate; it stays at its default of 0 when that argument
     * is missing.
     */
    protected long comicId;
    private TextView titleView;

    private ProgressBar progressBar;

    private AdapterView<ListAdapter> listView;

    private VolumeAdapter adapter;
    private ComicInfo comicInfo;
    /**
     * Snapshot taken by refreshList; buildListItems tests only this for emptiness, so onResume's
     * rebuild uses the emptiness seen at the last refresh.
     */
    private List<VolumeInfo> volumes;
    /**
     * Volume picked by the last long press on a volume row; onContextItemSelected and the
     * background deleteRunnable both read it.
     */
    private VolumeInfo selectedVolume;
    private AdCacheView adView;
    private AdCacheView headerAdView;
    private AdCacheView footerAdView;
    private ViewGroup headerAdContainer;
    private ViewGroup footerAdContainer;
    /**
     * Bound to the looper of the thread that constructs the fragment; deleteRunnable posts its UI
     * work here from the delete thread.
     */
    private Handler handler = new Handler();
    /**
     * Package-visible so that DeleteConfirmListener can create and show it and refreshRunnable can
     * dismiss it.
     */
    ProgressDialog deletingDialog;
    /**
     * Static, so the click throttle is shared by every instance of this fragment in the process.
     */
    private static long lastClickTime = 0;
    private boolean adHidden;
    /**
     * Volume waiting on the redownload confirmation; the OK listener reads this field when OK is
     * pressed, not when the dialog is built.
     */
    private VolumeInfo pendingVolume;

    // Ignores clicks that come within 1.5 seconds of the previous accepted one
    private static synchronized boolean tryAcquireClick() {
        long clickTime = System.currentTimeMillis();
        // Example: after a click accepted at 10000 ms, one at 11200 gives a diff of 1200 and is
        // dropped without moving lastClickTime, so a click at 11600 (diff 1600) is accepted.
        long diff = clickTime - lastClickTime;
        if (diff < 1500) {
            return false;
        }
        lastClickTime = clickTime;
        return true;
    }

    /**
     * The dialog is non-cancelable and has only an OK button, and OK finishes the given activity.
     */
    public static void showFinishDialog(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.content_check);
        builder.setMessage(R.string.warn_no_check_contents);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a comic_id argument this returns early and comicId keeps its default value.
        Bundle args = getArguments();
        if (args != null && args.containsKey("comic_id")) {
            comicId = args.getLong("comic_id");
        } else {
            return;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.fullscreenAdPending = true;

        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.SCREEN, "");

        // Inflated with a null parent, so the layout_ attributes on the root of the XML are not
        // applied here.
        View view = inflater.inflate(R.layout.fragment_volume_list, null);

        listView = view.findViewById(R.id.list_volume);
        // Long presses on list rows are routed to onCreateContextMenu.
        registerForContextMenu(listView);
        progressBar = view.findViewById(R.id.progress_bar);

        // This header is added first and is passed as not selectable, so taps on it never reach
        // onItemClick.
        View informationView = inflater.inflate(R.layout.fragment_volume_list_part_container_information, null);
        ((ListView) listView).addHeaderView(informationView, null, false);

        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleView = (TextView)view.findViewById(R.id.text_title);

        ImageView btnDescription = (ImageView)view.findViewById(R.id.text_btn_description);
        btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(VolumeListFragment.this), TrackingManager.ActionType.SCREEN, "\u4f5c\u54c1\u7d39\u4ecb");
                ComicDescriptionDialog dialog = new ComicDescriptionDialog();
                // The dialog gets comicInfo as it is at tap time; the field is null until
                // bindComicHeader has looked the comic up.
                dialog.comicInfo = comicInfo;

                dialog.show(getActivity().getSupportFragmentManager(), "comic_description");
            }
        });

        ImageView btnShare = view.findViewById(R.id.text_btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(VolumeListFragment.this), TrackingManager.ActionType.SCREEN, "\u30b7\u30a7\u30a2");
                ShareDialog2 dialog = new ShareDialog2();
                dialog.comicInfo = comicInfo;
                dialog.show(getActivity().getSupportFragmentManager(), "sns_share");
            }
        });

        // Ad in the list header
        View headerView = inflater.inflate(R.layout.fragment_volume_list_ad_header, null);
        headerAdContainer = (ViewGroup) headerView.findViewById(R.id.volume_container_ad);
        ((ListView) listView).addHeaderView(headerView, null, false);
        headerAdView = AdInstanceHolder.INSTANCE.getInstance().createOverlayAd(this, adCallbacks);
        headerAdContainer.addView(headerAdView);
        // Ad in the list footer
        View footerView = inflater.inflate(R.layout.fragment_volume_list_ad_footer, null);
        footerAdContainer = (ViewGroup) footerView.findViewById(R.id.volume_container_ad);
        ((ListView) listView).addFooterView(footerView, null, false);
        footerAdView = AdInstanceHolder.INSTANCE.getInstance().createStickyAd(this, adCallbacks);
        footerAdContainer.addView(footerAdView);
        // Ad in the screen's own container
        adView = AdInstanceHolder.INSTANCE.getInstance().createTabAd(this, adCallbacks);
        ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.container_ad);
        adContainer.setVisibility(View.VISIBLE);
        // The ad view may still be attached elsewhere; detach it before adding
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) parent.removeView(adView);
        adContainer.addView(adView);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start; onResume copies it to choose the ad container's visibility.
        adHidden = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hidden = adHidden;
        // Only UnpackService in this app sends it, so the receiver is not exported (a dynamic
        // receiver must say so from API 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED and this three-argument registerReceiver exist only from API
            // 33, hence the version check.
            getActivity().registerReceiver(unzipReceiver, new IntentFilter("ess.comic.comicviewer.action.UNZIP_STATE"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(unzipReceiver, new IntentFilter("ess.comic.comicviewer.action.UNZIP_STATE"));
        }

        // getView is null when no view was created; the ad visibility is then left alone.
        View view = getView();
        if (view != null) {
            ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.container_ad);
            if (hidden) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        // Rebuilds the rows against current volume states without reloading the volumes field or
        // the header; adapter is null until refreshList has run once.
        if (adapter != null) {
            adapter.entries = buildListItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay in matching lifecycle methods.
        getActivity().unregisterReceiver(unzipReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load happens here, after onCreateView has set listView and progressBar, which
        // refreshList uses.
        refreshList();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The throttle is taken before the row is looked up, so even a tap on a row that does
        // nothing blocks further taps for the window.
        if (!tryAcquireClick()) return;

        // Convert the list position to an adapter index past the two header rows (information
        // and ad), which onCreateView adds in every orientation
        position--;
        position--;
        // getEntry returns null for the footer ad row, which matches neither branch below, so such
        // taps do nothing.
        RowRenderer rowItem = adapter.getEntry(position);
        if (rowItem instanceof RowFactory.ComicHeaderRow) {
            Comic comic = ((RowFactory.ComicHeaderRow) rowItem).comicSource;
            VolumeListActivity.start(getActivity(), comic.id);
        } else if (rowItem instanceof RowFactory.VolumeRow) {
            VolumeInfo volume = ((RowFactory.VolumeRow) rowItem).volumeInfo;

            // When bit 0x1000 of mComicState is set, the tap stops with a toast before any
            // download handling.
            if ((volume.mComicState & 0x1000) == 4096) {
                Toast.makeText(getActivity(), R.string.warn_contents_of_overdue, Toast.LENGTH_SHORT).show();
                return;
            }

            // Tracking label: volumes above 5 get one fixed label and others a label built around
            // the number, so mVolume 3 embeds 3 while mVolume 8 gets the fixed one; only the
            // default branch sends this label.
            String item = "";
            if (5L < volume.mVolume) item = "\u7b2cX\u8a71";
            else item = "\u7b2c" + volume.mVolume + "\u8a71";
            switch (volume.getDownloadStatus()) {
                case ANTICIPATE: {
                    DateFormat logFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String lastOpenLog = Preferences.getInstance().getString(R.string.pref_key_anticipate_last_open, "");
                    // An empty stored value skips the wait check; a value that fails to parse is
                    // logged and also lets the dialog open.
                    if (!lastOpenLog.equals("")) {
                        try {
                            logFormat.parse(lastOpenLog);
                            long lastOpenTime = logFormat.parse(lastOpenLog).getTime();
                            // Minutes elapsed since the last open
                            long restHourTime = (new Date(System.currentTimeMillis()).getTime() - lastOpenTime) / 60000;
                            // Example: last open at 10:00:00 and now 10:04:59 gives 299000 ms,
                            // which is 4 whole minutes, so the tap is ignored silently; from
                            // 10:05:00 the result is 5 and the dialog opens.
                            if (restHourTime < 5) {
                                return;
                            }
                        } catch (Throwable t) {
                            Logger.logDebug("ANTICIPATE t:" + t);
                        }
                    }

                    try {
                        AnticipateDialog dialog = new AnticipateDialog();
                        // Request code 1 is the only code onActivityResult handles; that branch
                        // reads result_volume_id and reloads the list.
                        dialog.setTargetFragment(this, 1);

                        Bundle args = new Bundle(2);
                        // The volume's mComicId goes in under extra_volume_id; it is the same id
                        // that startDownloadOverlay receives in the other branches.
                        args.putLong("extra_volume_id", volume.mComicId);
                        args.putLong("extra_release_day", volume.mReleaseDayDiff);
                        dialog.setArguments(args);

                        dialog.show(getActivity().getSupportFragmentManager(), "anticipate");

                    } catch (IllegalStateException e) {
                        // FragmentManager throws IllegalStateException for a show after the
                        // activity state has been saved; it is logged and the tap ends with no
                        // dialog.
                        Logger.logWarning(e.toString());
                    }
                    break;
                }
                case NOT_ANTICIPATE: {
                    // Volumes in this status do nothing on tap, and nothing is tracked.
                    return;
                }
                case REDOWNLOAD: {
                    pendingVolume = volume;

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.redownload_dialog);

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String item = "";
                                if (5L < pendingVolume.mVolume) item = "\u7b2cX\u8a71";
                                else item = "\u7b2c" + pendingVolume.mVolume + "\u8a71";
                                TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(VolumeListFragment.this), TrackingManager.ActionType.TOUCH, item);
                                startDownloadOverlay(pendingVolume.mComicId);
                            }
                        });

                        builder.show();

                    } catch (IllegalStateException e) {
                        // If the dialog cannot be shown, the tap ends with no dialog and nothing
                        // tracked.
                        return;
                    }

                    break;
                }
                default: {
                    // Every other status tracks the tap and opens the download overlay at once,
                    // without confirmation.
                    TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, item);
                    startDownloadOverlay(volume.mComicId);
                }
            }
        }
    }

    /**
     * Request code 0 is ignored by onActivityResult, so the list is not reloaded when the overlay
     * returns; onResume rebuilds the rows instead.
     */
    private void startDownloadOverlay(long volumeId) {
        Intent intent = new Intent(getActivity(), VolumeDownloadOverlayActivity.class);
        intent.putExtra("volume_id", volumeId);
        startActivityForResult(intent, 0);
        // Passing 0 for both animations turns off the activity transition.
        getActivity().overridePendingTransition(0, 0);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        // Convert the list position to an adapter index past the two header rows (information
        // and ad), which onCreateView adds in every orientation
        position--;
        position--;
        RowFactory.RowRenderer rowItem = adapter.getEntry(position);
        // Rows other than volume rows add no menu items, and selectedVolume keeps whatever value
        // it had.
        if (rowItem instanceof RowFactory.VolumeRow) {
            selectedVolume = ((RowFactory.VolumeRow) rowItem).volumeInfo;

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.fragment_volume_list_context, menu);

            // The header title is the name of the comic the volume belongs to, looked up by
            // mComicInfoId.
            String comicName = ComicInfo.companion.findByMasterId(selectedVolume.mComicInfoId).mComicName;
            menu.setHeaderTitle(comicName);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning true marks every selection as handled, including when no volume has been
        // picked yet.
        if (selectedVolume == null) return true;

        if (item.getItemId() == R.id.menu_delete) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_volume_title);
            builder.setMessage(R.string.warn_delete_volume);

            // OK starts the background delete of selectedVolume; Cancel only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this));
            builder.setNegativeButton(android.R.string.cancel, new CancelListener(this));
            builder.show();
        }
        return true;
    }

    // Fills the comic information header: title, authors, status icon and cover
    private void bindComicHeader() {
        // With no view it returns before touching comicInfo; otherwise comicInfo is replaced by
        // the lookup result, even when that is null, and the description dialog, share dialog and
        // list rows then see that value.
        View view = getView();
        if (null == view) return;

        comicInfo = ComicInfo.companion.findByMasterId(comicId);
        if (null == comicInfo) return;
        if (comicInfo.isExpired()) {
            comicInfo.save();
        }
        String comicName = comicInfo.mComicName;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(comicName);

        String thumbnailUrl = comicInfo.mThumbnailUrl;
        // Without a thumbnail URL the method stops here, so the authors, the status icon and the
        // cover keep their layout defaults.
        if (thumbnailUrl == null || thumbnailUrl.length() == 0) return;
        // Comma-separated author names
        String copyright = "";
        List<Author> authors = comicInfo.authors;
        // Example: authors A and B produce "A,B", while an empty author list leaves the text
        // empty.
        for (Author author : authors) {
            if (!TextUtils.isEmpty(copyright)) copyright += ",";
            copyright += author.mName;
        }
        TextView copyrightView = (TextView) view.findViewById(R.id.text_copyright);
        copyrightView.setText(copyright);

        ImageView completeView = (ImageView) view.findViewById(R.id.complete_series_image);
        if (comicInfo.mIsCompleted) {
            completeView.setImageResource(R.drawable.complete_ico_l);
        } else {
            completeView.setImageResource(R.drawable.series_ico_l);
        }

        ImageView coverView = (ImageView) view.findViewById(R.id.image_cover);
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // The placeholder is shown while loading and the same image replaces a failed load;
            // both callbacks do nothing.
            Picasso.with(getActivity())
                    .load(thumbnailUrl)
                    .placeholder(R.drawable.thumb_null)
                    .error(R.drawable.thumb_null)
                    .into(coverView, new Callback() {

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
        }
    }

    private void refreshList() {
        // Bails out when the activity is gone or finishing, or before the view exists, because
        // every step below binds views.
        FragmentActivity activity = getActivity();
        if (null == activity || activity.isFinishing()) return;
        if (getView() == null) return;

        // Volumes are read before bindComicHeader sets comicInfo, and both must be current before
        // buildListItems, which uses them for the emptiness check and for row data.
        volumes = VolumeInfo.repository.listByComicInfoId(comicId);

        bindComicHeader();

        adapter = new VolumeAdapter(activity, R.layout.row_volume_list_image,
                buildListItems());
        // A new adapter replaces the old one on every refresh; the list is shown and the progress
        // bar hidden even when there are no volumes.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // With no volumes only the announce row is listed and the overdue check is skipped.
        if (ComicInfo.companion.isVolumeListEmpty(volumes)) {
            return;
        }

        // Looked up again here; when the comic is expired, the overdue dialog finishes the
        // activity on OK.
        comicInfo = ComicInfo.companion.findByMasterId(comicId);
        if (null == comicInfo) return;

        if (comicInfo.isExpired()) {
            showOverdueDialog(activity);
        }

    }

    private List<RowFactory.RowRenderer> buildListItems() {
        Activity activity = getActivity();
        // Returns null rather than an empty list when the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) return null;

        List<RowRenderer> entries = new ArrayList<>();

        // Emptiness is judged by the volumes field from the last refreshList, while the volume
        // rows come from a fresh repository query below.
        if (ComicInfo.companion.isVolumeListEmpty(volumes)) {
            entries.add(new RowFactory.AnnounceRow(activity, comicInfo));
        } else {
            List<VolumeInfo> volumes = VolumeInfo.repository.listByComicInfoId(comicId);

            for (VolumeInfo volume : volumes) {
                entries.add(new RowFactory.VolumeRow(activity, comicInfo, volume));
            }
        }

        return entries;
    }

    /**
     * Counts, items and views all come from its own entries field, so replacing entries, as
     * onResume does, changes what is shown, although the list handed to the ArrayAdapter
     * constructor stays the original.
     */
    final class VolumeAdapter extends ArrayAdapter {

        private final LayoutInflater inflater;

        List<RowRenderer> entries;

        public VolumeAdapter(Context context, int resource, List<RowFactory.RowRenderer> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            entries = objects;
        }

        @Override
        public boolean isEnabled(int position) {
            // Whether a row takes taps is decided by that row's isSelectable.
            return entries.get(position).isSelectable();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        // Returns null for positions outside the adapter's items
        public RowRenderer getEntry(int position) {
            if (position < 0) {
                return null;
            }
            if (entries.size() <= position) {
                return null;
            }
            // entries is the list that onResume replaces, so this reads the current rows.
            return entries.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id of -1, so ids cannot tell rows apart.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused; each call builds a fresh view from the row.
            RowRenderer entry = entries.get(position);
            return entry.createView(inflater);
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button, OK, closes the given activity.
     */
    private void showOverdueDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.overdue);
        builder.setMessage(R.string.warn_contents_of_overdue);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the one given to AnticipateDialog, is handled; code 0 results from
        // the download activities pass only through super.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // -1 is the value used when the extra is missing, and any negative id skips
                // starting the anticipate download.
                long volumeId = data.getLongExtra("result_volume_id", -1);
                if (volumeId >= 0) {
                    Intent intent = new Intent(getActivity(), VolumeDownloadAnticipateActivity.class);
                    intent.putExtra("volume_id", volumeId);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(0, 0);
                }
            }
            // The list is reloaded for request code 1 whatever the result code, so a cancelled
            // result still refreshes it.
            refreshList();
        }
    }

    /**
     * Runs on the thread started by DeleteConfirmListener, so it builds no UI itself and posts all
     * UI work to handler.
     */
    Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            // When the activity is gone or finishing, it returns before deleting anything.
            if (null == activity || activity.isFinishing()) {
                return;
            }

            try {
                // selectedVolume is read when the thread runs; pages are deleted first, then the
                // download state is reset, and a throw from either skips the rest.
                long comicId = selectedVolume.mComicId;

                VolumeInfo.repository.deletePages(getContext(), comicId);
                VolumeInfo.repository.resetDownload(comicId);
            } catch (Exception e) {
                // A failure posts an error dialog to handler rather than building it on this
                // worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.error_cannot_delete_comic);

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            }

            // Posted after both success and failure, so the progress dialog is dismissed and the
            // list reloaded either way; after a failure it runs after the error dialog, since it
            // is queued later.
            handler.post(refreshRunnable);
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the fragment has no activity.
            if (getActivity() == null) {
                return;
            }
            if (deletingDialog != null && deletingDialog.isShowing()) {
                deletingDialog.dismiss();
            }

            refreshList();
        }
    };

    private BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        // Last unzip state seen; it starts at -1 and keeps its value across pause and resume,
        // because the same receiver object is registered again.
        private int lastState = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle data = intent.getExtras();

            if (action.equals("ess.comic.comicviewer.action.UNZIP_STATE")) {
                // A missing state extra reads as 0.
                int state = data.getInt("state");

                // Only a change triggers a reload: states 1, 1, 2 refresh on the first 1 and on
                // the 2.
                if (state != lastState) {
                    refreshList();
                }
                lastState = state;
            }
        }
    };

}
