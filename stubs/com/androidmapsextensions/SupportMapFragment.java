// Stand-in for Android Maps Extensions' SupportMapFragment (see GoogleMap for why): a support-v4
// Fragment whose view is a plain frame and whose map is the in-memory GoogleMap stand-in.
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		map = new GoogleMap(view);
		return view;
	}

	/** The map of this fragment's view; null until the view is created. */
	public GoogleMap getExtendedMap() {
		return map;
	}
}
