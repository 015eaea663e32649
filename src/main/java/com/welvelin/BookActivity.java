package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.BookFragment;
import com.welvelin.models.MeetingPage;

/**
 * Hosts BookFragment for the "MeetingPage" extra. The fragment sets the result itself.
 */
public class BookActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			replaceMainFragment( BookFragment.newInstance((MeetingPage) getIntent().getSerializableExtra("MeetingPage")), "BookFragment" );
		}

}
