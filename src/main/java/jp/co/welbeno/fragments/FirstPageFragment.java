package jp.co.welbeno.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FirstPageFragment extends Fragment
{
	public uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener listener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A tap anywhere on the page calls listener.onViewTap(), so listener must be assigned before the
		// first click.
		View view = inflater.inflate(jp.co.welbeno.R.layout.fragment_first_page, null);
		view.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public final void onClick(View v)
			{
				listener.onViewTap(v, 0, 0);
			}
		});
		return view;
	}
}
