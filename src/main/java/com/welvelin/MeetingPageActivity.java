/*
 * Hosts the meeting page fragment and rebuilds it after certain child screens report success.
 * onCreate shows a MeetingPageFragment only when the launching intent carries a MeetingPage extra.
 * A RESULT_OK for one of three request codes from the meeting page fragments just sets
 * reloadAfterResume. onResume then replaces the fragment with a new MeetingPage holding only the
 * old id, or only the old guest and insider, and closes the screen when neither is available.
 */
package com.welvelin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welvelin.fragments.MeetingPageDetailsFragment;
import com.welvelin.fragments.MeetingPageFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;

public class MeetingPageActivity extends BaseActivity {
    private static final String TAG = "MeetingPageActivity";
    /**
     * Set from the launching intent, or from the result data when it has no id. onResume swaps it
     * for a reduced copy.
     */
    MeetingPage meetingPage;

    private boolean reloadAfterResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("MeetingPage")) {
                // SelectedActivity and Section are passed as read, and are null when absent from
                // the extras.
                meetingPage = (MeetingPage) extras.getSerializable("MeetingPage");
                replaceMainFragment(MeetingPageFragment.newInstance(meetingPage, (PersonActivity) extras.getSerializable("SelectedActivity"), extras.getString("Section")), MeetingPageFragment.TAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult 1");
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Reload the meeting page when one of the screens opened from it returns successfully
        if (( requestCode == MeetingPageDetailsFragment.REQUEST_CODE_LF_CONFIRM_REFUSE_EXP
                || requestCode == MeetingPageDetailsFragment.REQUEST_CODE_RATE_EXP
                || requestCode == MeetingPageFragment.REQUEST_CODE_BOOK ) && resultCode == RESULT_OK ) {
            Log.d(TAG, "onActivityResult 2");
            // A page with an id can be reloaded by id alone, so the incoming data is consulted
            // only when the id is empty.
            if( meetingPage != null && !TextUtils.isEmpty(meetingPage.getId()) ) {
                Log.d(TAG, "onActivityResult 3");
                // Results arrive before onResume, so the rebuild is left to onResume through this
                // flag.
                reloadAfterResume = true;
            } else if (data != null && data.getExtras() != null
                    && data.getExtras().containsKey("MeetingPage")) {
                meetingPage = (MeetingPage) data.getExtras().getSerializable("MeetingPage");
                Log.d(TAG, "onActivityResult 4");
                reloadAfterResume = true;
            } else {
                Log.d(TAG, "onActivityResult 5");
                finish();
            }
        } else {
            // Every other request code, and any of the three without RESULT_OK, goes to the parent
            // class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.d(TAG, "onResume 1");
            if( reloadAfterResume ) {
                // The flag is cleared first, so one result triggers one rebuild even if onResume
                // runs again.
                reloadAfterResume = false;
                Log.d(TAG, "onResume 2");
                if( meetingPage != null && !TextUtils.isEmpty(meetingPage.getId()) ) {
                    Log.d(TAG, "onResume 3");
                    String oldMeetingPageId = meetingPage.getId();
                    meetingPage = new MeetingPage();
                    meetingPage.setId(oldMeetingPageId);
                    replaceMainFragment(MeetingPageFragment.newInstance(meetingPage, null, null), MeetingPageFragment.TAG);
                } else if (meetingPage != null && meetingPage.getGuest() != null && meetingPage.getInsider() != null ) {
                    Log.d(TAG, "onResume 4");
                    Person oldGuest = meetingPage.getGuest();
                    Person oldInsider = meetingPage.getInsider();
                    meetingPage = new MeetingPage();
                    meetingPage.setGuest(oldGuest);
                    meetingPage.setInsider(oldInsider);
                    replaceMainFragment(MeetingPageFragment.newInstance(meetingPage, null, null), MeetingPageFragment.TAG);
                } else {
                    Log.d(TAG, "onResume 5");
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
