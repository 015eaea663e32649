/*
 * Opens a screen with the about title whose content is a single AboutFragment, placed through the
 * inherited replaceMainFragment.
 */
package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.AboutFragment;

public class AboutActivity extends BaseActivity {     
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(getString(R.string.title_about));
			replaceMainFragment( AboutFragment.newInstance(), AboutFragment.TAG );
		}
		
}
