/*
 * Base for the app's fragments. It lazily caches the signed-in person from stored settings,
 * reaches the hosting activity's support action bar, toggles a progress bar view, hides the soft
 * keyboard and hands meeting pages to the navigator.
 */
package com.welvelin.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvelin.BaseActivity;
import com.welvelin.R;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.AppSettings;
import com.welvelin.util.Navigator;

public class BaseFragment extends Fragment {
    /**
     * Loaded on first use and then reused, so later changes to stored settings are not picked up.
     */
    private Person currentUser;

    public Person getCurrentUser() {
        if (currentUser == null) {
            currentUser = new AppSettings(getActivity()).getCurrentUser();
        }
        return currentUser;
    }

    /**
     * Logs and returns quietly when the activity is not a BaseActivity or has no action bar.
     */
    protected void setActionBarTitle(String title) {
        try {
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null under the same failures, so callers must check the result.
     */
    protected ActionBar getActivityActionbar() {
        ActionBar actionBar = null;
        try {
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionBar;
    }

    public void startProgressBar() {
        try {
            // Does nothing before the view exists or when the layout has no view with id
            // progressBar.
            if (getView() != null && getView().findViewById(R.id.progressBar) != null) {
                getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopProgressBar() {
        try {
            if (getView() != null && getView().findViewById(R.id.progressBar) != null) {
                getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is caught here, so this needs an attached activity and a created view.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    protected void openMeetingPage(Person author) {
        Navigator.openMeetingPage(getActivity(), getCurrentUser(), author);
    }

    /**
     * The insider is a stub person carrying only the activity's username id, and the current user
     * is the guest.
     */
    protected void openMeetingPage(PersonActivity selectedPersonActivity) {
        Person person = new Person();
        person.setId(selectedPersonActivity.getUsernameId());
        MeetingPage meetingPage = new MeetingPage();
        meetingPage.setInsider(person);
        meetingPage.setGuest(getCurrentUser());
        Navigator.openMeetingPage(getActivity(), meetingPage, selectedPersonActivity);
    }
}
