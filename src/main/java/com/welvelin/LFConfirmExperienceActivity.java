package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.LFConfirmExperienceFragment;
import com.welvelin.models.MeetingPage;

/**
 * Hosts LFConfirmExperienceFragment for the "MeetingPage" extra. The fragment sets the result
 * itself.
 */
public class LFConfirmExperienceActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			replaceMainFragment( LFConfirmExperienceFragment.newInstance((MeetingPage) getIntent().getSerializableExtra("MeetingPage")), LFConfirmExperienceFragment.TAG );
		}

}
