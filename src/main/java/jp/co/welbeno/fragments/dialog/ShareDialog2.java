/*
 * Shows a full-screen, title-less, transparent share dialog with a close button and three share
 * buttons. The dialog itself handles clicks on those buttons, and each click is routed by view id
 * to the matching ShareUtils method with comicInfo.mComicMasterId. The facebook branch also
 * receives a CallbackManager created in onCreate. onCreateDialog keeps the Dialog so that onStart
 * can adjust its window.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;

import jp.co.welbeno.R;
import jp.co.welbeno.content.ShareUtils;
import jp.evlaDex.Api.JsonUtil.ComicInfo;

/**
 * シェアダイアログ
 */
public final class ShareDialog2 extends DialogFragment implements View.OnClickListener {
    /**
     * Must be set before a share button is clicked, because onClick reads mComicMasterId without a
     * null check.
     */
    public ComicInfo comicInfo;

    private Dialog dialog;
    /**
     * Created in onCreate, which runs before the view exists, so it is always available to the
     * facebook share in onClick.
     */
    private CallbackManager callbackManager;

    private ImageView closeButton;

    /**
     * The buttons wired to this fragment's onClick. An id added here does nothing unless onClick
     * also gets a matching branch.
     */
    private static final int[] shareButtonIds = new int[]{
            R.id.btn_sns_twitter,
            R.id.btn_sns_facebook,
            R.id.btn_sns_line
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public final void onStart() {
        super.onStart();

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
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
        View rootView = inflater.inflate(R.layout.fragment_volumelist_share_dialog, null);

        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final TextView facebookText = rootView.findViewById(R.id.text_facebook);
        // All three share labels are set to the same white color resource.
        facebookText.setTextColor(getResources().getColor(R.color.text_white));

        final TextView twitterText = rootView.findViewById(R.id.text_twitter);
        twitterText.setTextColor(getResources().getColor(R.color.text_white));

        final TextView lineText = rootView.findViewById(R.id.text_line);
        lineText.setTextColor(getResources().getColor(R.color.text_white));

        for (int id : shareButtonIds) {
            final View view = rootView.findViewById(id);
            // An id missing from the layout is skipped rather than causing a null dereference.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final FragmentActivity activity = getActivity();
        // A click that arrives while the fragment is detached is ignored, because ShareUtils needs
        // an activity.
        if (activity == null) {
            return;
        }
        // Any id not in shareButtonIds matches no branch and does nothing.
        if (id == R.id.btn_sns_twitter) {
            ShareUtils.shareToTwitter(activity, comicInfo.mComicMasterId);
        } else if (id == R.id.btn_sns_facebook) {
            ShareUtils.shareToFacebook(activity, comicInfo.mComicMasterId, callbackManager);
        } else if (id == R.id.btn_sns_line) {
            ShareUtils.shareToLine(activity, comicInfo.mComicMasterId);
        }
    }
}
