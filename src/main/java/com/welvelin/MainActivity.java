package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.HomeFragment;
import com.welvelin.fragments.NavigationDrawerFragment;
import com.welvelin.gcm.GcmRegistrationHelper;

/**
 * The main screen: HomeFragment with the navigation drawer beside it. The user is signed in here,
 * so it also starts the push registration.
 */
public class MainActivity extends BaseActivity {

	private NavigationDrawerFragment mNavigationDrawerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The main screen is the root, so it has no Up
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		replaceMainFragment(HomeFragment.newInstance(), HomeFragment.TAG);

		GcmRegistrationHelper.register(this);
	}

	public NavigationDrawerFragment getNavigationDrawerFragment() {
		return mNavigationDrawerFragment;
	}
}
