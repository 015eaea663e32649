/*
 * Lists the activities of the meeting page's insider, reloading them on each start and on every
 * pull-to-refresh. Activities already chosen on the meeting page are moved to the top. If an
 * activity was passed in, the list scrolls to it once, on the first load that contains it. A swipe
 * spinner is used as the progress indicator once the view exists.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.R;
import com.welvelin.adapters.PersonActivityListAdapter;
import com.welvelin.adapters.PersonSelectableActivityListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingPageActivitiesFragment extends MeetingPageBaseAbsFragment<MeetingPageActivitiesFragment> {

    public static final String TAG = "PersonActivitiesFragment";

    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private PersonSelectableActivityListAdapter personActivityListAdapter;

    /**
     * Cleared after the first scroll to it, so later refreshes keep the user's position.
     */
    protected PersonActivity selectedPersonActivity;

    protected MeetingPageFragment.OnChangePageListener onChangePageListener;

    /**
     * The meeting page goes into the fragment arguments, while the preselected activity and
     * listener are only kept in instance fields.
     */
    public static MeetingPageActivitiesFragment newInstance(MeetingPage meetingPage, PersonActivity selectedPersonActivity, MeetingPageFragment.OnChangePageListener onChangePageListener) {
        MeetingPageActivitiesFragment fragment = new MeetingPageActivitiesFragment().putMeetingPageParam(meetingPage);
        fragment.setSelectedPersonActivity(selectedPersonActivity);
        fragment.setOnChangePageListener(onChangePageListener);
        return fragment;
    }

    protected void setSelectedPersonActivity(PersonActivity selectedPersonActivity) {
        this.selectedPersonActivity = selectedPersonActivity;
    }

    protected void setOnChangePageListener(MeetingPageFragment.OnChangePageListener onChangePageListener) {
        this.onChangePageListener = onChangePageListener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_with_loading, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only expands or collapses the row; it does not change the selection.
                PersonActivityListAdapter.toggleExpandableLayout(view);
            }
        });

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The refresh circle starts 32dp above the top edge and settles 32dp below it.
        swipeLayout.setProgressViewOffset(false, DisplayUtils.convertDpToPixel(getActivity(), -32), DisplayUtils.convertDpToPixel(getActivity(), 32));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
            }
        });

        swipeLayout.setColorSchemeResources(
                R.color.refresh_bar_color_1,
                R.color.refresh_bar_color_2,
                R.color.refresh_bar_color_3,
                R.color.refresh_bar_color_4
        );

        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
        init();
    }

    @Override public void stopProgressBar() {
        super.stopProgressBar();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Before the view exists, there is no swipe layout, so the base progress bar is used instead.
     */
    @Override public void startProgressBar() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        } else {
            super.startProgressBar();
        }
    }

    /**
     * Runs only when getPerson() finds the other party, yet always loads the insider's activities.
     */
    protected void init() {
        if (getPerson() != null) {
            startProgressBar();

            DaoUtil.getUserActivities(getMeetingPage().getInsider(), new DaoUtil.OnConnectionResponseListener<ArrayList<PersonActivity>>() {
                @Override public void onConnectionResponseSuccess(ArrayList<PersonActivity> response) {
                    List<PersonActivity> selectedActivities = getMeetingPage().getSelectedActivities();

                    //Making sure selectedActivities and activities are the same objects
                    List<PersonActivity> common = new ArrayList<PersonActivity>(selectedActivities);
                    // Relies on PersonActivity.equals; with fetched [A,B,C] and selected [C,A],
                    // common is [C,A], the fetched list shrinks to [B], and the result is [C,A,B];
                    // a selected D that is not fetched still ends up first, giving [D,A,B,C].
                    common.retainAll(response);

                    //Placing the selected activities on top
                    response.removeAll(common);
                    response.addAll(0, selectedActivities);

                    loadAdapter(response);
                    stopProgressBar();
                }
                @Override public void onConnectionResponseError(String message) {
                    // On failure the list is emptied rather than keeping stale rows.
                    listView.setAdapter(null);
                    stopProgressBar();
                }
            });
        }
    }

    protected void loadAdapter(ArrayList<PersonActivity> response) {
        personActivityListAdapter = new PersonSelectableActivityListAdapter(getActivity(), R.layout.adapter_person_activities, response, this, isToggleButtonsActive(), selectedPersonActivity, onChangePageListener);
        listView.setAdapter(personActivityListAdapter);

        // setSelection scrolls the row to the top of the list.
        if (selectedPersonActivity != null && response != null && response.contains(selectedPersonActivity)) {
            int pos = response.indexOf(selectedPersonActivity);
            listView.setSelection(pos);
            selectedPersonActivity = null;
        }
    }

    /**
     * Returns false here, so the adapter is built with its toggle buttons off; being protected
     * lets a subclass switch them on.
     */
    protected boolean isToggleButtonsActive() {
        return false;
    }

    protected PersonSelectableActivityListAdapter getPersonActivityListAdapter() {
        return personActivityListAdapter;
    }
}
