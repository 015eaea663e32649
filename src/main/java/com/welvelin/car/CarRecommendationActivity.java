/*
 * Hosts CarRecommendationFragment as the main fragment, under the same title resource as the data
 * collection screen.
 */
package com.welvelin.car;

import android.os.Bundle;

import com.welvelin.BaseActivity;
import com.welvelin.R;

public class CarRecommendationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.fiware_genius);
		replaceMainFragment(CarRecommendationFragment.newInstance(), CarRecommendationFragment.TAG);
	}
}
