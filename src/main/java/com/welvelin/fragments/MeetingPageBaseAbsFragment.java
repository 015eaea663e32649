/*
 * Gives the meeting-page fragments one shared way to receive a MeetingPage through the fragment
 * arguments and read it back in onCreate. If the argument is missing, the host activity is
 * finished. Helpers work out who the other party is and whether the current user is the insider.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;

public abstract class MeetingPageBaseAbsFragment<T extends BaseFragment> extends BaseFragment {

    public static final String TAG = "PersonAbsFragment";

    private MeetingPage meetingPage;

    /**
     * Returns this cast to T so a factory can chain it.
     */
    protected T putMeetingPageParam(MeetingPage meetingPage) {
        Bundle args = new Bundle();
        args.putSerializable("MeetingPage", meetingPage);
        setArguments(args);
        return (T) this;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("MeetingPage")) {
            meetingPage = (MeetingPage) getArguments().getSerializable("MeetingPage");
        } else {
            // A fragment without its meeting page cannot work, so the whole screen is closed.
            getActivity().finish();
        }
    }

    @Override public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public MeetingPage getMeetingPage() {
        return meetingPage;
    }

    /**
     * The other party: the guest when the current user is the insider, otherwise the insider.
     */
    protected Person getPerson() {
        return getCurrentUser().equals(getMeetingPage().getInsider()) ? getMeetingPage().getGuest() : getMeetingPage().getInsider();
    }

    protected boolean isCurrentUserALocalFriend() {
        return (getMeetingPage() != null &&
                getMeetingPage().getInsider() != null &&
                getMeetingPage().getInsider().equals(getCurrentUser()));
    }

}
