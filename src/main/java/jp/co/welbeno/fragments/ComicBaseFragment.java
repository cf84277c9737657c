/*
 * Base fragment for the comic screens. It has a click handler with an empty body and a helper that
 * inflates a layout resource as a detached ViewGroup; each call to the helper also stores the
 * application cast to AppConfigMarker.
 */
package jp.co.welbeno.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welbeno.config.AppConfigMarker;
import jp.evlaDex.AdAdapter.AdAdapterUserFragment;

public class ComicBaseFragment extends AdAdapterUserFragment implements android.view.View.OnClickListener {
	/**
	 * XMLレイアウトからViewGroupを生成
	 */
	final ViewGroup inflateLayout(LayoutInflater inflater, int res) {
		final ViewGroup view = (ViewGroup) inflater.inflate(res, null);
		// Needs an attached fragment (getActivity() non-null), and the application must be an
		// AppConfigMarker or the cast throws.
		app = (AppConfigMarker) getActivity().getApplication();
		return view;
	}

	private AppConfigMarker app;

	@Override
	public void onClick(View v) {
	}
}
