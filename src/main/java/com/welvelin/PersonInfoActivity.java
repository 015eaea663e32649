package com.welvelin;

import android.os.Bundle;

import com.welvelin.fragments.PersonInfoFragment;
import com.welvelin.models.Person;

/**
 * Hosts PersonInfoFragment for the "Person" extra. On the user's own profile the fragment adds its
 * edit and logout menu only inside this activity.
 */
public class PersonInfoActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			replaceMainFragment( PersonInfoFragment.newInstance((Person) getIntent().getSerializableExtra("Person")), PersonInfoFragment.TAG );
		}

}
