package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.SearchSlidingFragment;

/**
 * Hosts SearchSlidingFragment for the city in the "SearchCity" extra.
 */
public class SearchActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			replaceMainFragment( SearchSlidingFragment.newInstance(getIntent().getStringExtra("SearchCity")), SearchSlidingFragment.TAG );
		}

}
