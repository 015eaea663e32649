/*
 * Inflates one tutorial layout, chosen by the caller through newInstance.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the login tutorial: it shows the layout given to newInstance.
 */
public class TutorialPage extends Fragment {

	private static final String ARG_LAYOUT_ID = "layoutId";

	public static TutorialPage newInstance(int layoutId) {
		TutorialPage fragment = new TutorialPage();
		Bundle args = new Bundle();
		// The id goes in the arguments bundle, which the framework keeps when it recreates the
		// fragment through the empty constructor, so the page survives recreation.
		args.putInt(ARG_LAYOUT_ID, layoutId);
		fragment.setArguments(args);
		return fragment;
	}

	public TutorialPage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments is null for a fragment built without newInstance, so newInstance is the
		// required way to create a page.
		return inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
	}
}
