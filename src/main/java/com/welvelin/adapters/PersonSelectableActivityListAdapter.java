/*
 * Shows person activities as rows with a toggle button that adds or removes each activity from the
 * meeting page held by the fragment. getView marks a row checked when the page's selected list
 * holds an equal activity. A user press on the toggle asks the server through DaoUtil to add or
 * remove that activity. The server callbacks then update the page's selected list, set the button
 * to match, recompute the page's total hours and report the total to the listener given to
 * setOnTotalAmountChangedListener. When toggleButtonsActive is false, every press is undone and a
 * message is shown instead.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvelin.R;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.fragments.MeetingPageActivitiesFragment;
import com.welvelin.fragments.MeetingPageFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.PersonActivity;

import java.util.ArrayList;

public class PersonSelectableActivityListAdapter extends PersonActivityListAdapter {
    Context context;

    /**
     * Chosen once in the constructor: true lets presses add and remove activities, while false
     * makes getView attach a listener that reverts every press.
     */
    boolean toggleButtonsActive;

    /**
     * Sum of the selected activities' hours as of the last refreshTotalHours call; it stays 0.0
     * until the first successful add or remove.
     */
    double totalHoursSelected = 0.0;
    /**
     * Null until setOnTotalAmountChangedListener is called; refreshTotalHours skips the notice
     * while it is null.
     */
    private MeetingPageFragment.TotalHoursChangedListener totalHoursChangedListener;
    /**
     * Source of the meeting page and of the progress bar; when it is null, getMeetingPage returns
     * null and add and remove send nothing.
     */
    private MeetingPageActivitiesFragment meetingPageActivitiesFragment;

    public PersonSelectableActivityListAdapter(Context context, int textViewResourceId, ArrayList<PersonActivity> personActivities, MeetingPageActivitiesFragment meetingPageActivitiesFragment, boolean toggleButtonsActive, PersonActivity selectedPersonActivity, MeetingPageFragment.OnChangePageListener onChangePageListener) {
        super(context, textViewResourceId, personActivities, selectedPersonActivity, onChangePageListener);
        this.context = context;
        this.toggleButtonsActive = toggleButtonsActive;
        this.meetingPageActivitiesFragment = meetingPageActivitiesFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds or reuses the row; here only the toggle, the avatar's visibility
        // and the listener change.
        View view = super.getView(position, convertView, parent);

        try {
            final PersonActivity personActivity = getItem(position);

            ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
            toggleButton.setVisibility(View.VISIBLE);
            // The toggle takes the avatar's place in this selectable list.
            view.findViewById(R.id.avatar).setVisibility(View.GONE);

            // Without a meeting page, every row shows unchecked.
            boolean isCurrentActivitySelected = false;
            if(getMeetingPage() != null) {
                for (int i = 0; i < getMeetingPage().getSelectedActivities().size(); i++) {
                    // Compared with equals, so a different instance describing the same activity
                    // still counts as selected; the loop goes on after a match, which leaves the
                    // result unchanged.
                    if (getMeetingPage().getSelectedActivities().get(i).equals(personActivity)) {
                        isCurrentActivitySelected = true;
                    }
                }
            }

            // This runs while a recycled row may still carry an older listener. The isPressed
            // checks below make that listener ignore this programmatic change. The tag tells the
            // server callbacks which activity the button shows now.
            toggleButton.setChecked(isCurrentActivitySelected);
            toggleButton.setTag(personActivity);

            if (toggleButtonsActive) {
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                        if(buttonView.isPressed()) {
                            if(isChecked) {
                                // A rejected one-shot or event activity is unchecked right away
                                // and nothing is sent.
                                if (checkIfCanAddActivity(personActivity)) {
                                    // The button stays checked while the request runs;
                                    // addActivity's callbacks set its final state.
                                    addActivity(personActivity, buttonView);
                                } else {
                                    buttonView.setChecked(false);
                                    Toast.makeText(getContext(), R.string.error_cannot_select_activity_type, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // As with adding, the button stays unchecked until the server
                                // answers, and an error checks it again.
                                removeActivity(personActivity, buttonView);
                            }
                        }
                    }
                });
            } else {
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(buttonView.isPressed()) {
                            // Flips the button back to the state it had before the press, so in
                            // this mode a row's state never changes.
                            buttonView.setChecked(!isChecked);
                            Toast.makeText(getContext(), R.string.error_cannot_select_activity, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Example: with one EVENT already selected, adding a ONE_SHOT or a second EVENT returns false,
     * while a STANDARD one returns true whatever is selected. Types other than these three also
     * return true.
     */
    protected boolean checkIfCanAddActivity(PersonActivity personActivity) {
        boolean canAdd = true;

        if (personActivity.getActivityType() == PersonActivity.ActivityType.STANDARD) {
            // ok
        } else if (personActivity.getActivityType() == PersonActivity.ActivityType.ONE_SHOT
                || personActivity.getActivityType() == PersonActivity.ActivityType.EVENT) {
            // Only one one-shot or event activity may be selected at a time
            for (PersonActivity pa : getMeetingPage().getSelectedActivities()) {
                if (pa.getActivityType() == PersonActivity.ActivityType.ONE_SHOT
                        || pa.getActivityType() == PersonActivity.ActivityType.EVENT) {
                    canAdd = false;
                }
            }
        }

        return canAdd;
    }

    /**
     * Adds up getHours of the selected activities, stopping after getCount() of them, writes the
     * sum into the meeting page and passes it to the listener. Example: selections of 1.5 and 2.0
     * hours in a list of at least two rows give 3.5.
     */
    protected void refreshTotalHours() {
        totalHoursSelected = 0.0;
        for (int i = 0; i < getMeetingPage().getSelectedActivities().size() && i < getCount(); i++) {
            totalHoursSelected += getMeetingPage().getSelectedActivities().get(i).getHours();
        }
        getMeetingPage().setHours(totalHoursSelected);
        if (totalHoursChangedListener != null) {
            totalHoursChangedListener.onNewValue(totalHoursSelected);
        }
    }

    public double getTotalHours() {
        return totalHoursSelected;
    }

    public void setOnTotalAmountChangedListener(MeetingPageFragment.TotalHoursChangedListener totalHoursChangedListener) {
        this.totalHoursChangedListener = totalHoursChangedListener;
    }


    /**
     * Shows the progress bar and asks the server to add the activity to the page. The page's
     * selected list and the total change only on success, so they follow the server. The tag is
     * compared by identity, against the object that getView stored.
     */
    protected void addActivity(final PersonActivity personActivity, final CompoundButton buttonView) {
        if (meetingPageActivitiesFragment != null) {
            meetingPageActivitiesFragment.startProgressBar();
            DaoUtil.addActivity(getMeetingPage(), personActivity, new DaoUtil.OnConnectionResponseListener<Boolean>() {
                @Override
                public void onConnectionResponseSuccess(Boolean response) {

                    // Sets the checked state to match the server, whatever state the button is in
                    // by then, unless the button was recycled for another activity meanwhile: its
                    // row is bound from the page's list.
                    if (buttonView.getTag() == personActivity) buttonView.setChecked(true);

                    // The check keeps the list free of a second copy when the same activity is
                    // added twice.
                    if (!getMeetingPage().getSelectedActivities().contains(personActivity)) {
                        getMeetingPage().getSelectedActivities().add(personActivity);
                    }

                    refreshTotalHours();

                    meetingPageActivitiesFragment.stopProgressBar();
                }

                @Override
                public void onConnectionResponseError(String message) {
                    Log.d("sss", "onConnectionResponseError");
                    if (buttonView.getTag() == personActivity) buttonView.setChecked(false);
                    meetingPageActivitiesFragment.stopProgressBar();
                }
            });
        }
    }

    /**
     * Read fresh on each call, so the callbacks use whatever page the fragment holds when they
     * run.
     */
    private MeetingPage getMeetingPage() {
        return meetingPageActivitiesFragment == null ? null : meetingPageActivitiesFragment.getMeetingPage();
    }

    /**
     * Mirrors addActivity: on success it removes the activity from the selected list, on error it
     * checks the button again, and both paths stop the progress bar.
     */
    protected void removeActivity(final PersonActivity personActivity, final CompoundButton buttonView) {
        if (meetingPageActivitiesFragment != null) {
            meetingPageActivitiesFragment.startProgressBar();
            DaoUtil.removeActivity(getMeetingPage(), personActivity, new DaoUtil.OnConnectionResponseListener<Boolean>() {
                @Override
                public void onConnectionResponseSuccess(Boolean response) {
                    Log.d("sss", "onConnectionResponseSuccess "+response);

                    if (buttonView.getTag() == personActivity) buttonView.setChecked(false);
                    // List.remove uses equals and takes out only the first match; it does nothing
                    // when the activity is absent.
                    getMeetingPage().getSelectedActivities().remove(personActivity);

                    refreshTotalHours();

                    meetingPageActivitiesFragment.stopProgressBar();
                }

                @Override
                public void onConnectionResponseError(String message) {
                    Log.d("sss", "onConnectionResponseError");
                    if (buttonView.getTag() == personActivity) buttonView.setChecked(true);
                    meetingPageActivitiesFragment.stopProgressBar();
                }
            });
        }

    }

}
