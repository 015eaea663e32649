package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.PersonInfoFragmentWithDetails;
import com.welvelin.models.Person;

/**
 * Hosts PersonInfoFragmentWithDetails (name, place, age, languages and avatar above the profile) for
 * the "Person" extra. On the user's own profile the fragment adds its edit and logout menu only
 * inside this activity.
 */
public class PersonInfoActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			replaceMainFragment( PersonInfoFragmentWithDetails.newInstance((Person) getIntent().getSerializableExtra("Person")), PersonInfoFragmentWithDetails.TAG );
		}

}
