/*
 * Makes the meeting-page activities list selectable and reports a new hour total when the
 * selection changes. The factory passes the page through putMeetingPageParam and sets the selected
 * activity, the page listener and the hours listener through setters. Once the parent's
 * loadAdapter has built the list adapter, the hours listener is attached to that adapter. The
 * listener is then given the page's current hours, so it starts from the stored total before any
 * toggle.
 */
package com.welvelin.fragments;

import com.welvelin.models.MeetingPage;
import com.welvelin.models.PersonActivity;

import java.util.ArrayList;

public class MeetingPageSelectableActivitiesFragment extends MeetingPageActivitiesFragment {
    public static final String TAG="PersonSelectableActivitiesFragment";

    public static final String ARG_SELECTED_ACTIVITIES="selected_activities";

    /**
     * Kept as a field so loadAdapter can hand it to each adapter it builds. It is dereferenced
     * there without a check, so it must not be null.
     */
    MeetingPageFragment.TotalHoursChangedListener totalHoursChangedListener;


    public static MeetingPageSelectableActivitiesFragment newInstance(MeetingPage meetingPage, PersonActivity selectedPersonActivity, MeetingPageFragment.OnChangePageListener onChangePageListener, MeetingPageFragment.TotalHoursChangedListener totalHoursChangedListener) {
        MeetingPageSelectableActivitiesFragment fragment = new MeetingPageSelectableActivitiesFragment();
        fragment.putMeetingPageParam(meetingPage);
        fragment.setOnTotalAmountChangedListener(totalHoursChangedListener);
        fragment.setSelectedPersonActivity(selectedPersonActivity);
        fragment.setOnChangePageListener(onChangePageListener);
        return fragment;
    }

    private void setOnTotalAmountChangedListener(MeetingPageFragment.TotalHoursChangedListener totalHoursChangedListener) {
        this.totalHoursChangedListener = totalHoursChangedListener;
    }

    /**
     * Always true here, which turns on the toggle buttons that the parent list offers.
     */
    protected boolean isToggleButtonsActive(){
        return true;
    }

    @Override
    protected void loadAdapter(ArrayList<PersonActivity> response) {
        // The parent must build the adapter first, because the next line reads it back through
        // getPersonActivityListAdapter.
        super.loadAdapter(response);
        getPersonActivityListAdapter().setOnTotalAmountChangedListener(totalHoursChangedListener);
        totalHoursChangedListener.onNewValue(getMeetingPage().getHours());
    }
}
