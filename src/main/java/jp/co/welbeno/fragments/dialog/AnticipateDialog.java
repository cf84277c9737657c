/*
 * Shows a transparent dialog that offers a rewarded full-screen ad for one volume, and records the
 * outcome in Preferences. BaseDialog.onCreateView calls createContentView, which fills in the
 * volume thumbnail and a header image from the arguments, then creates the ad spot with a
 * listener. A progress bar stays visible until the ad loads or fails. The reward button only acts
 * once the ad is ready: it returns the volume id to the target fragment, dismisses the dialog,
 * clears the reward flags and shows the ad. The listener callbacks then set the close, reward and
 * last-open preference values.
 */
package jp.co.welbeno.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.AdAdapter.AdFullscreenSpot;
import jp.evlaDex.AdAdapter.AdInstanceHolder;
import jp.evlaDex.AdAdapter.AdLifecycleListener;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

/**
 * 先読みダイアログ
 */
public final class AnticipateDialog extends BaseDialog {
    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The transparent theme and the fully transparent window background leave only the
        // inflated layout visible.
        final Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        return dialog;
    }

    @Override
    String getTitle() {
        // An empty title leaves BaseDialog's title text view blank.
        return "";
    }

    @Override
    final View createContentView(@NonNull final LayoutInflater inflater) {
        // Marks this dialog as open. The ad listener's onClosed sets the same key back to false.
        Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_dialog, true);
        final View content = inflater.inflate(R.layout.dialog_content_anticipate, null);

        content.findViewById(R.id.vg_loggedin).setVisibility(View.VISIBLE);

        //  巻の表紙画像を読み込む
        final Bundle bundle = getArguments();
        // The caller must supply arguments, because getArguments() is used without a check. A
        // missing key reads as 0. The same id is sent back to the target fragment as
        // "result_volume_id".
        final long volumeId = bundle.getLong("extra_volume_id");
        final String thumbUrl = VolumeInfo.repository.findByComicId(volumeId).mThumbnailUrl;
        // A null or empty URL skips loading, so the layout's own image stays in place.
        if (!TextUtils.isEmpty(thumbUrl)) {
            final ImageView imageView = content.findViewById(R.id.image_thumbnail);
            Picasso loader = Picasso.with(this.getActivity());
            // thumb_null is shown both while loading and on error, so the callback has nothing
            // left to do.
            loader.load(thumbUrl).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null)
                    .into(imageView, new Callback() {
                        @Override
                        public final void onSuccess() {
                        }

                        @Override
                        public final void onError() {
                        }
                    });
        }

        //  発売日の有無でヘッダ画像を決める
        final long releaseDay = bundle.getLong("extra_release_day");
        final ImageView headImageView = content.findViewById(R.id.image_head_img);
        // For example, a missing "extra_release_day" reads as 0 and selects lock_head_img; any
        // positive value selects pre_head_img2.
        if (releaseDay > 0) {
            //  発売日がある場合
            headImageView.setImageResource(R.drawable.pre_head_img2);
        } else {
            //  それ以外の場合
            headImageView.setImageResource(R.drawable.lock_head_img);
        }

        //  広告呼ぶ
        final View progressBar = content.findViewById(R.id.progress_bar);
        // Hidden again by the listener's onLoaded or onFailed, whichever comes first.
        progressBar.setVisibility(View.VISIBLE);

        // A new ad spot and listener are created each time the content view is built. The button
        // handler below captures this spot.
        final AdFullscreenSpot fullscreenSpot = AdInstanceHolder.getInstance().createLifecycleAdView(getActivity(), new AdLifecycleListener() {
            @Override
            public void onClosed() {
                // Closing the ad clears the open flag set at view creation and records that the
                // reward flow was closed.
                Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_dialog, false);
                Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_reward_close, true);
            }

            @Override
            public void onRewarded() {
                Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_reward_succes, true);
                // The current time is stored as text in the pattern yyyy/MM/dd HH:mm:ss, using the
                // default locale and time zone.
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Preferences.getInstance().putString2(R.string.pref_key_anticipate_last_open, sdf.format(date));
            }

            @Override
            public void onLoaded() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                progressBar.setVisibility(View.GONE);
                // The error dialog is shown only while the activity is still attached.
                if (getActivity() == null) {
                    return;
                }
                VideoLoadErrorDialog dialog = new VideoLoadErrorDialog();
                dialog.show(getActivity().getSupportFragmentManager(), "message");
            }
        });

        final Button btn = (Button) content.findViewById(R.id.btn_go_reward);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  広告の準備ができていれば結果を返して広告を表示する
                if (fullscreenSpot.isReady()) {
                    // When the ad is not ready, the click does nothing. getTargetFragment must
                    // have been set by the caller, because it is called without a null check. The
                    // close and reward flags are reset to false before show() so that the listener
                    // callbacks start from a clean state.
                    Intent intent = new Intent();
                    intent.putExtra("result_volume_id", volumeId);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                    Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_reward_close, false);
                    Preferences.getInstance().putBoolean2(R.string.pref_key_anticipate_reward_succes, false);
                    fullscreenSpot.show();
                }
            }
        });
        return content;
    }
}
