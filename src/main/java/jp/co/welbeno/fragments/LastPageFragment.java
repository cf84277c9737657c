/*
 * Shows the end-of-episode page for one comic volume: it reads the volume's comic id from the
 * arguments, looks up its series and the volumes numbered one above and one below it, and fills in
 * the title, thanks and next-episode texts. Clicks on its buttons go through onClick. Next and
 * previous taps branch on the target volume's download status, either into a cooldown check and
 * AnticipateDialog (request code 3) or into a download overlay (request code 2). onActivityResult
 * closes the host when a download succeeds, turns an accepted dialog into the matching download
 * screen, and passes every result to the share callback manager. The static pendingButtonId is
 * shared by all instances and tells the dialog result which direction was chosen.
 */
package jp.co.welbeno.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.MainActivity;
import jp.co.welbeno.activities.VolumeDownloadAnticipateActivity;
import jp.co.welbeno.activities.VolumeDownloadOverlayActivity;
import jp.co.welbeno.activities.VolumeListActivity;
import jp.co.welbeno.content.ShareUtils;
import jp.co.welbeno.fragments.dialog.AnticipateDialog;
import jp.co.welbeno.model.dto.ListableItem;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerTouchListener;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.Api.JsonUtil.Comic;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;
import jp.evlaDex.analytics.GenreLabels;
import jp.evlaDex.analytics.TrackingManager;

public class LastPageFragment extends AdAdapterUserFragment implements OnClickListener, RecyclerTouchListener.OnItemTapListener {

    /**
     * Each of these buttons is given this fragment as its click listener in onCreateView; a button
     * missing from the layout is skipped by a null check.
     */
    private static final int[] buttonIds = new int[]{
            R.id.btn_list, R.id.btn_next, R.id.btn_prev, R.id.btn_top,
            R.id.btn_sns_twitter, R.id.btn_sns_facebook, R.id.btn_sns_line,
            R.id.btn_browser};

    /**
     * Set only when arguments are present, so it stays 0 otherwise; the UI code treats -1 as an
     * unknown series.
     */
    long comicInfoId;
    long comicId;
    /**
     * Hold the comic ids of the adjacent volumes, or -1 when onCreateView found no volume with
     * that number.
     */
    long nextVolumeId;
    long prevVolumeId;

    /**
     * Re-read from the repository before use, and read again in onActivityResult to pick the
     * download screen after the anticipate dialog.
     */
    private VolumeInfo nextVolume;
    VolumeInfo prevVolume;
    VolumeInfo currentVolume;
    
    /**
     * Static, so these values are shared by every instance of this fragment; pendingButtonId
     * records whether Next or Prev opened AnticipateDialog.
     */
    private static boolean anticipateShown = false;
    private static int pendingButtonId = -1;

    /**
     * Created in onCreateView and given to the Facebook share call; onActivityResult forwards
     * every result to it.
     */
    private CallbackManager callbackManager;
    private final List<ListableItem> listItems = null;

    /**
     * The layout is inflated with no parent, which is why the inflate lint warning is suppressed;
     * the root's layout params from XML are not applied.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.SCREEN, "");

        final View view = inflater.inflate(R.layout.fragment_last_page, null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to -1 when the argument key is missing.
            comicId = arguments.getLong("comic_id", -1);
            // The series id is taken from the volume record that matches the comic id.
            comicInfoId = VolumeInfo.repository.findByComicId(comicId).mComicInfoId;
        }

        callbackManager = CallbackManager.Factory.create();

        ViewGroup containerAd = view.findViewById(R.id.container_ad);
        if (containerAd != null) {
            // The ad container is optional in the layout; the floating ad receives the inherited
            // adCallbacks.
            containerAd.addView(AdInstanceHolder.INSTANCE.getInstance().createFloatingAd(LastPageFragment.this, adCallbacks));
        }

        // NOTE: どのボリュームか分からないことが有り得るのだろうか？？
        currentVolume = VolumeInfo.repository.findByComicId(comicId);

        for (int id : buttonIds) {
            View btn = view.findViewById(id);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }

        // Both start at -1, which later tells the UI to hide the Next or Prev button.
        long nextId = -1;
        long prevId = -1;

        // Scans every volume of the same series and takes the first whose number is one higher;
        // for example, current volume 4 picks the first volume numbered 5, and nextId stays -1 if
        // there is none.
        VolumeInfo current = VolumeInfo.repository.findByComicId(currentVolume.mComicId);
        if (current != null) {
            for (VolumeInfo volume : VolumeInfo.repository.listByComicInfoId(current.mComicInfoId)) {
                if (current.mVolume + 1 == volume.mVolume) {
                    nextId = volume.mComicId;
                    break;
                }
            }
        }

        nextVolumeId = nextId;
        current = VolumeInfo.repository.findByComicId(currentVolume.mComicId);
        // The search runs only for volume 2 and above; volume 1 gives 1 - 1 = 0, so prevId stays
        // -1 and the Prev button is hidden.
        if (current != null && current.mVolume - 1 > 0) {
            for (VolumeInfo volume : VolumeInfo.repository.listByComicInfoId(current.mComicInfoId)) {
                if (current.mVolume - 1 == volume.mVolume) {
                    prevId = volume.mComicId;
                    break;
                }
            }
        }

        prevVolumeId = prevId;
        if (view != null) {
            // onCreateView runs on the main thread, so runOnUiThread runs this block at once and
            // the texts are set before the view is returned.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textComicTitle = view.findViewById(R.id.text_comic_title);
                    TextView textVolumeTitle = view.findViewById(R.id.text_volume_title);
                    TextView textThanks = view.findViewById(R.id.text_thanks);
                    TextView textWeekly = view.findViewById(R.id.text_weekly);

                    // The comic title is hidden when the series id is -1; otherwise it shows the
                    // series name.
                    if (comicInfoId == -1) {
                        textComicTitle.setVisibility(View.GONE);
                    } else {
                        textComicTitle.setText(ComicInfo.companion.findByMasterId(comicInfoId).mComicName);
                    }

                    if (comicId == -1) {
                        textVolumeTitle.setVisibility(View.GONE);
                    } else {
                        // Built from the volume number; volume 7, for example, gives "第7話" for
                        // both the end label and the thanks text.
                        String title = "第" + currentVolume.mVolume + "話";
                        textVolumeTitle.setText(title + " おわり");
                        textThanks.setText(title + "を最後までお読み頂き、ありがとうございます。");
                    }

                    // The upcoming-episode text is hidden when a next volume exists; otherwise,
                    // for a known comic, it appears only while the series is not completed and
                    // announces the current number plus one, e.g. 7 gives 8.
                    if (nextVolumeId != -1) {
                        textWeekly.setVisibility(View.GONE);
                    } else if (comicId != -1 && comicInfoId != 0) {
                        textWeekly.setVisibility(View.GONE);

                        ComicInfo comicInfo = ComicInfo.companion.findByMasterId(comicInfoId);
                        if (comicInfo.mIsCompleted == false) {
                            // This local shadows the field and re-reads the volume by comicId.
                            VolumeInfo currentVolume = VolumeInfo.repository.findByComicId(comicId);
                            textWeekly.setVisibility(View.VISIBLE);
                            textWeekly.setText("次回、第" + (currentVolume.mVolume + 1) + "話をお楽しみにお待ち下さい");
                        }
                    }
                }
            });
        }

        updateNextButton(view);

        if (view != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View btnPrev = view.findViewById(R.id.btn_prev);

                    // Prev is shown only when the series is known and a previous volume was found;
                    // the previous volume is cached here for later use.
                    if (comicInfoId != -1 && prevVolumeId != -1) {
                        prevVolume = VolumeInfo.repository.findByComicId(prevVolumeId);
                        btnPrev.setVisibility(View.VISIBLE);
                    } else {
                        btnPrev.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Finishes the host activity; the layout must contain back_btn because there is no null
        // check here.
        View backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * Each time the page becomes visible to the user, it writes false to the reading-status
     * preference.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Preferences.getInstance().putBoolean2(R.string.pref_key_reading_status, false);
        }
    }

    /**
     * Next is shown only when the series is known, a next volume was found, and that volume's
     * status is not NOT_ANTICIPATE. It is called from onCreateView and again after the anticipate
     * dialog returns, so status changes show up.
     */
    private void updateNextButton(final View view) {
        if (view == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View btnNext = view.findViewById(R.id.btn_next);
                if (comicInfoId != -1 && nextVolumeId != -1) {
                    nextVolume = VolumeInfo.repository.findByComicId(nextVolumeId);
                    if (nextVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.NOT_ANTICIPATE) {
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnNext.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view's id; an id with no matching branch does nothing.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        final FragmentActivity activity = getActivity();
        if (id == R.id.btn_list) {
            VolumeListActivity.start(getActivity(), comicInfoId);
        } else if (id == R.id.btn_next) {
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "次の話");

            // Re-read at tap time so the branch uses the current download status.
            nextVolume = VolumeInfo.repository.findByComicId(nextVolumeId);
            // For ANTICIPATE volumes, a stored last-open time less than 5 minutes old shows a wait
            // dialog and stops; an empty or unparsable value falls through to AnticipateDialog.
            if (nextVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.ANTICIPATE) {
                Date nowDate = new Date(System.currentTimeMillis());
                // The pattern must match the stored preference string; with no explicit locale or
                // zone, it parses in the device defaults.
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String last_open = Preferences.getInstance().getString(R.string.pref_key_anticipate_last_open, "");
                if (!last_open.equals("")) {
                    try {
                        df.parse(last_open); // 例外カバー用
                        long dbDate = df.parse(last_open).getTime();
                        long nowTime = new Date(System.currentTimeMillis()).getTime();
                        // Integer division gives whole minutes: 299 seconds becomes 4 and is still
                        // blocked, while 300 seconds becomes 5 and is allowed. A stored time in
                        // the future gives a negative value and is also blocked.
                        long diffTime = (nowTime - dbDate) / (1000 * 60);
                        if (diffTime < 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.anticipate_wait_reward);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                            return;
                        }
                    } catch (Throwable t) {
                        Logger.logDebug("ANTICIPATE t:" + t);
                    }

                }
                // The target fragment with code 3 routes the dialog's result to case 3 of
                // onActivityResult, where pendingButtonId selects the next-volume branch.
                pendingButtonId = id;
                anticipateShown = true;
                AnticipateDialog df_dialog = new AnticipateDialog();
                df_dialog.setTargetFragment(LastPageFragment.this, 3);
                Bundle args = new Bundle(2);
                // The dialog gets the volume's comic id and its release-day difference.
                args.putLong("extra_volume_id", nextVolume.mComicId);
                args.putLong("extra_release_day", nextVolume.mReleaseDayDiff);
                df_dialog.setArguments(args);
                df_dialog.show(getActivity().getSupportFragmentManager(), "anticipate");
            } else if (nextVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.REDOWNLOAD) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.redownload_dialog);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openNextVolumeDownload();
                        }
                    });
                    builder.show();
                } catch (IllegalStateException ignored) {
                }
            } else {
                // Any other status opens the download overlay directly.
                openNextVolumeDownload();
            }
        } else if (id == R.id.btn_prev) {
            // Set on every Prev tap, before the status check, so a later OK result with code 3
            // takes the previous-volume branch.
            pendingButtonId = id;
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "前の話");

            prevVolume = VolumeInfo.repository.findByComicId(prevVolumeId);
            // Same 5-minute cooldown and dialog flow as the Next branch, but aimed at the previous
            // volume.
            if (prevVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.ANTICIPATE) {
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String last_open = Preferences.getInstance().getString(R.string.pref_key_anticipate_last_open, "");
                if (!last_open.equals("")) {
                    try {
                        df.parse(last_open); // 例外カバー用
                        long dbDate = df.parse(last_open).getTime();
                        long nowTime = new Date(System.currentTimeMillis()).getTime();
                        long diffTime = (nowTime - dbDate) / (1000 * 60);
                        if (diffTime < 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.anticipate_wait_reward);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            return;
                        }
                    } catch (Throwable t) {
                        Logger.logDebug("ANTICIPATE t:" + t);
                    }

                }
                pendingButtonId = id;
                anticipateShown = true;
                AnticipateDialog df_dialog = new AnticipateDialog();
                df_dialog.setTargetFragment(LastPageFragment.this, 3);
                Bundle args = new Bundle(2);
                args.putLong("extra_volume_id", prevVolume.mComicId);
                args.putLong("extra_release_day", prevVolume.mReleaseDayDiff);
                df_dialog.setArguments(args);
                df_dialog.show(getActivity().getSupportFragmentManager(), "anticipate");
            } else if (prevVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.REDOWNLOAD) {
                // Confirms first, then opens the previous volume's download overlay on OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.redownload_dialog);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openPrevVolumeDownload();
                    }
                });
                builder.show();
            } else {
                openPrevVolumeDownload();
            }
        } else if (id == R.id.btn_top) {
            // Opens MainActivity with the clear-top and clear-task flags.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.btn_sns_twitter) {
            // Each share button logs a touch event and then hands the series id to ShareUtils.
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "Twitterでシェア");
            ShareUtils.shareToTwitter(activity, comicInfoId);
        } else if (id == R.id.btn_sns_facebook) {
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "Facebookでシェア");
            ShareUtils.shareToFacebook(activity, comicInfoId, callbackManager);
        } else if (id == R.id.btn_sns_line) {
            TrackingManager.INSTANCE.trackAction(GenreLabels.INSTANCE.fragmentName(this), TrackingManager.ActionType.TOUCH, "LIINEでシェア");
            ShareUtils.shareToLine(activity, comicInfoId);
        }
    }

    /**
     * Clears the stored reading-volume id, then opens the download overlay for the next volume
     * with request code 2, so a successful result finishes the host. The zero transition
     * suppresses the activity animation.
     */
    private void openNextVolumeDownload() {
        Preferences.getInstance().remove2(R.string.pref_key_reading_volume_id);
        Intent intent = new Intent(getActivity(), VolumeDownloadOverlayActivity.class);
        intent.putExtra("volume_id", nextVolumeId);
        startActivityForResult(intent, 2);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * The same flow as openNextVolumeDownload, but for the previous volume's id.
     */
    private void openPrevVolumeDownload() {
        Preferences.getInstance().remove2(R.string.pref_key_reading_volume_id);
        Intent intent = new Intent(getActivity(), VolumeDownloadOverlayActivity.class);
        intent.putExtra("volume_id", prevVolumeId);
        startActivityForResult(intent, 2);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful download overlay closes the host activity, leaving this end
                    // page.
                    getActivity().finish();
                }
            }
            break;
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    // Only btn_next selects the next branch; any other value, including the
                    // initial -1, goes to the prev branch.
                    if (pendingButtonId == R.id.btn_next) { // next
                        // Uses the volume cached at tap time: ANTICIPATE opens the anticipate
                        // download screen with code 2, and any other status opens the normal
                        // overlay.
                        if (nextVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.ANTICIPATE) {
                            Preferences.getInstance().remove2(R.string.pref_key_reading_volume_id);
                            Intent intent1 = new Intent(getActivity(), VolumeDownloadAnticipateActivity.class);
                            intent1.putExtra("volume_id", nextVolumeId);
                            startActivityForResult(intent1, 2);
                            getActivity().overridePendingTransition(0, 0);
                        } else {
                            openNextVolumeDownload();
                        }
                    } else { // prev
                        if (prevVolume.getDownloadStatus() == VolumeInfo.DownloadStatus.ANTICIPATE) {
                            Preferences.getInstance().remove2(R.string.pref_key_reading_volume_id);
                            Intent intent1 = new Intent(getActivity(), VolumeDownloadAnticipateActivity.class);
                            intent1.putExtra("volume_id", prevVolumeId);
                            startActivityForResult(intent1, 2);
                            getActivity().overridePendingTransition(0, 0);
                        } else {
                            openPrevVolumeDownload();
                        }
                    }
                }
                // Runs whatever the result code, so the Next button reflects a changed download
                // status.
                updateNextButton(getView());
            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, intent);
            }
            break;

        }
        // Runs after the switch for every request code, including 2 and 3, so share results reach
        // the Facebook callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Casts the tapped entry to Comic and opens the volume list for its id; returns false when the
     * entry is null or the activity is gone or finishing.
     */
    @Override
    public final boolean onItemTapped (final int position) {
        Comic item = (Comic) listItems.get(position);
        if (item != null) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            VolumeListActivity.start(getActivity(), item.id);
            return true;
        }
        return false;
    }

}
