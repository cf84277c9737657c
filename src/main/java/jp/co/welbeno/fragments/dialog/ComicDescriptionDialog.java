/*
 * Shows a comic's title, author text, catch copy and description in a full-screen, transparent,
 * title-less dialog with a close button. The caller assigns comicInfo directly before the view is
 * created. onCreateDialog keeps the Dialog so that onStart can adjust its window once the dialog
 * is about to appear.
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

import jp.co.welbeno.R;
import jp.evlaDex.Api.JsonUtil.ComicInfo;

public final class ComicDescriptionDialog extends DialogFragment {
    /**
     * Must be non-null by the time onCreateView runs, because all four labels read from it without
     * a check.
     */
    public ComicInfo comicInfo;

    /**
     * Stored in onCreateDialog, which DialogFragment calls before onStart, so onStart can rely on
     * it.
     */
    private Dialog dialog;

    private TextView titleLabel, authorLabel, catchcopyLabel, descriptionLabel;
    private ImageView closeButton;

    @Override
    public final void onStart() {
        super.onStart();

        // The window goes full screen, ignores touches outside the dialog, is stretched to match
        // the parent in both directions and gets a transparent background.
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
        // The no-title feature has to be requested before any content is set, so it is requested
        // right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog = dialog;
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comic_description_dialog, null);

        titleLabel = rootView.findViewById(R.id.title_label);
        authorLabel = rootView.findViewById(R.id.author_label);
        catchcopyLabel = rootView.findViewById(R.id.catchcopy_label);
        descriptionLabel = rootView.findViewById(R.id.description_label);

        closeButton = rootView.findViewById(R.id.btn_close);

        titleLabel.setText(comicInfo.mComicName);
        // The author label's text comes from comicInfo.create() rather than from a plain field.
        authorLabel.setText(comicInfo.create());
        catchcopyLabel.setText(comicInfo.mCatchcopy);
        descriptionLabel.setText(comicInfo.mDescription);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
