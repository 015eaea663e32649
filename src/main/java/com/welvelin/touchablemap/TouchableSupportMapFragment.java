/*
 * Wraps the map view made by the superclass in a touch-reporting container and returns that
 * container as the fragment's view. The listener is kept in a field so it reaches the wrapper in
 * either order. A listener set before onCreateView is applied there, and one set afterwards goes
 * straight to the existing wrapper.
 */
package com.welvelin.touchablemap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.SupportMapFragment;

/**
 * Map fragment whose map view is wrapped in a TouchableWrapper, so a listener learns when a finger
 * goes down on the map and when it is lifted.
 */
public class TouchableSupportMapFragment extends SupportMapFragment {

	private TouchableWrapper touchView;
	private TouchableWrapper.OnTouchListener touchListener;

	public static TouchableSupportMapFragment newInstance() {
		return new TouchableSupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		// A new wrapper is made each time the view is created, so the stored listener is passed to
		// it again.
		touchView = new TouchableWrapper(getActivity());
		touchView.setTouchListener(touchListener);
		touchView.addView(mapView);
		return touchView;
	}

	/**
	 * May be set before the view exists; the wrapper takes it when it is created.
	 */
	public void setTouchListener(TouchableWrapper.OnTouchListener listener) {
		touchListener = listener;
		if (touchView != null) {
			touchView.setTouchListener(listener);
		}
	}
}
