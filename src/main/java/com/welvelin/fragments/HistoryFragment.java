/*
 * Fetches the current user's meeting pages each time the tab resumes, sorts them by the user's
 * role and shows them, and opens a page when it is tapped. onCreateView makes the list and
 * onResume fills it through DaoUtil. The sort depends on isLocalFriend, which compares each page's
 * insider with the current user.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.R;
import com.welvelin.adapters.MeetingPageListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.MeetingPage;
import com.welvelin.util.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Home tab with the user's meeting pages, those as guest first and then those as local friend. A
 * tap opens the meeting page.
 */
public class HistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "HistoryFragment";

	private ListView listView;

	public static HistoryFragment newInstance() {
		HistoryFragment fragment = new HistoryFragment();
		return fragment;
	}

	public HistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume, so a page booked or changed meanwhile shows its new state
		startProgressBar();
		// On error no new adapter is set, so whatever list was shown before stays on screen.
		DaoUtil.getAllMeetingPages(getCurrentUser(), new DaoUtil.OnConnectionResponseListener<ArrayList<MeetingPage>>() {
			@Override
			public void onConnectionResponseSuccess(ArrayList<MeetingPage> meetingPages) {
				// The adapter puts a header over each run of one role, so the roles are kept
				// together (the sort is stable)
				Collections.sort(meetingPages, new Comparator<MeetingPage>() {
					@Override
					public int compare(MeetingPage lhs, MeetingPage rhs) {
						// The keys are 0 for a guest page and 1 for a local-friend page, so the
						// difference is -1, 0 or 1 and cannot overflow. For example, roles 1,0,1,0
						// sort to 0,0,1,1, with each role's pages kept in the order they were
						// fetched.
						return isLocalFriend(lhs) - isLocalFriend(rhs);
					}
				});
				listView.setAdapter(new MeetingPageListAdapter(getActivity(), 0, meetingPages));
				stopProgressBar();
			}

			@Override
			public void onConnectionResponseError(String errorMessage) {
				stopProgressBar();
			}
		});
	}

	private int isLocalFriend(MeetingPage meetingPage) {
		// A page with no insider counts as a guest page.
		return meetingPage.getInsider() != null && meetingPage.getInsider().equals(getCurrentUser()) ? 1 : 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Navigator.openMeetingPage(getActivity(), (MeetingPage) parent.getItemAtPosition(position));
	}
}
