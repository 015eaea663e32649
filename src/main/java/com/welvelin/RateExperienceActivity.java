/*
 * Shows the rating screen for the MeetingPage passed in the intent extras, through
 * RateExperienceNewFragment. The screen closes at once when that extra is missing.
 */
package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.RateExperienceNewFragment;
import com.welvelin.models.MeetingPage;

public class RateExperienceActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle extras = getIntent().getExtras();
			setTitle(R.string.rating_experience);
			if (extras != null && extras.containsKey("MeetingPage")) {
				MeetingPage meetingPage = (MeetingPage) extras.getSerializable("MeetingPage");
				replaceMainFragment(RateExperienceNewFragment.newInstance(meetingPage), "RateExperienceNewFragment");
			} else {
				finish();
			}
		}

}
