/*
 * Shared frame for the app's dialogs: onCreateView inflates a common layout with a fade-in
 * animation, a title taken from getTitle and a close button that dismisses the dialog. It then
 * asks the subclass for its body through createContentView and appends that body to the frame's
 * content container. Subclasses supply only the title and the body view.
 */
package jp.co.welbeno.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.co.welbeno.R;

/**
 * ダイアログ表示共通処理
 */
public abstract class BaseDialog extends DialogFragment {
    private ProgressBar progressBar;
    private View closeButton;
    private ViewGroup container;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_oem_base, null);

        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
        view.setAnimation(animation);

        closeButton = view.findViewById(R.id.btn_close);
        // The subclass body goes into the child of the inflated layout that has the id
        // android.R.id.content, not the activity's root content view.
        this.container = view.findViewById(android.R.id.content);

        final TextView titleText = (TextView) view.findViewById(R.id.txt_title);
        titleText.setText(getTitle());

        progressBar = view.findViewById(R.id.progress);

        //  閉じるボタンでダイアログを閉じる
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called after the title and close button are set up, and again every time the fragment's
        // view is recreated. A subclass must therefore return a new view on each call.
        View content = createContentView(inflater);
        this.container.addView(content);

        return view;
    }

    /**
     * Text for the title view; it may be empty but must not be null.
     */
    @NonNull
    abstract String getTitle();

    /**
     * Builds the subclass's body view, which is added to the frame's content container.
     */
    @NonNull
    abstract View createContentView(@NonNull final LayoutInflater inflater);
}
