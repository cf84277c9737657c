/*
 * Builds one tutorial page from its arguments: title, message, image and the page's position among
 * all pages. The last page shows a submit button in place of the next button and the message.
 * Every page draws a row of dots with the current one highlighted. A click listener set on the
 * public field before the view is created is attached to both buttons.
 */
package jp.co.welbeno.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;

/**
 * Tutorial画面で表示させるためのFragment
 */
public final class TutorialPageFragment extends Fragment {
    /**
     * Read only in onCreateView, so it must be set before the view is built; later assignments do
     * not reach existing buttons.
     */
    public View.OnClickListener clickListener;

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup parent, Bundle savedInstance) {
        Logger.logDebug("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        View view = inflater.inflate(R.layout.fragment_tutorial_page, null);
        Bundle args = getArguments();
        TextView txtTitle = view.findViewById(R.id.txt_title);
        txtTitle.setText(args.getString("extra_title"));
        TextView txtMessage = view.findViewById(R.id.txt_tutorial);
        txtMessage.setText(args.getString("extra_message"));
        ImageView imgView = view.findViewById(R.id.image_tutorial);
        // "extra_image" must hold a drawable resource id.
        imgView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), args.getInt("extra_image"), null));
        // Pages are counted from zero. With extra_pages_num of 3, lastPageIndex is 2 and only the
        // page whose extra_page_num is 2 counts as last. A missing count reads as 0, which makes
        // lastPageIndex -1, so no page is last and no dots are drawn.
        int pageNum = args.getInt("extra_page_num");
        int lastPageIndex = args.getInt("extra_pages_num") - 1;
        Logger.logDebug("  " + pageNum + ", " + lastPageIndex);
        boolean isLastPage = pageNum == lastPageIndex;
        if (isLastPage) {
            view.findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txt_tutorial).setVisibility(View.GONE);
            view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_submit).setVisibility(View.GONE);
            view.findViewById(R.id.txt_tutorial).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
        }
        LinearLayout progressView = view.findViewById(R.id.progress_tutorial);
        int margin = getResources().getDimensionPixelOffset(R.dimen.tutorial_progress_margin);
        // Draws one dot per page, for indices 0 through lastPageIndex. For page 1 of 3, the dots
        // at 0 and 2 use the not-current drawable and the middle dot uses the current one. Margins
        // on both sides space the dots horizontally.
        for (int i = 0; i <= lastPageIndex; i++) {
            ImageView progress = new ImageView(getActivity());
            if (pageNum == i) {
                progress.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.tutorial_progress_current, null));
            } else {
                progress.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.tutorial_progress_not_current, null));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            progress.setLayoutParams(params);
            progressView.addView(progress);
        }
        if (clickListener != null) {
            // Both ids must exist in the inflated layout, because each lookup is used without a
            // null check. The same listener serves next and submit, so it receives either button
            // and can tell them apart by the clicked view's id.
            for (int id : buttonIds) {
                View v = view.findViewById(id);
                v.setOnClickListener(clickListener);
            }
        }

        return view;
    }
    /**
     * Static, so it is set when the class loads, before onCreateView can read it.
     */
    private static final int[] buttonIds = {
            R.id.btn_next,
            R.id.btn_submit,
    };

    @Override public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        Logger.logDebug("+ onCreateView(View, Bundle)");
    }

    @Override public void onStart() {
        super.onStart();
        Logger.logDebug("+ onStart()");
    }
    @Override public void onResume() {
        super.onResume();
        Logger.logDebug("+ onResume()");
    }
    @Override public void onPause() {
        super.onPause();
        Logger.logDebug("+ onPause()");
    }
    @Override public void onStop() {
        super.onStop();
        Logger.logDebug("+ onStop()");
    }
    @Override public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("+ onDestroy()");
    }
    @Override public void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        Logger.logDebug("+ onActivityResult(int, int, Intent)");
        super.onActivityResult(requestCode, resultCode, data);
    }
}
