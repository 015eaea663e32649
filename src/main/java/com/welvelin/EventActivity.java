package com.welvelin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.adapters.HomeFeedEventListAdapter;
import com.welvelin.adapters.PersonActivityListAdapter;
import com.welvelin.models.Event;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.AppSettings;
import com.welvelin.util.Navigator;

/**
 * Shows the "Event" extra: its header above the list of its activities. A tap on an activity opens
 * its meeting page with the current user as guest.
 */
public class EventActivity extends BaseActivity implements AdapterView.OnItemClickListener {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_event);

			Event event = (Event) getIntent().getSerializableExtra("Event");
			setTitle(event.getTitle());

			ListView listView = (ListView) findViewById(R.id.listView);
			View header = getLayoutInflater().inflate(R.layout.adapter_event, listView, false);
			HomeFeedEventListAdapter.fillAdapterView(header, event, false);
			listView.addHeaderView(header, null, false);
			listView.setAdapter(new PersonActivityListAdapter(this, event.getActivities()));
			listView.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// As BaseFragment.openMeetingPage: only the insider's id comes from the activity
			PersonActivity selectedPersonActivity = (PersonActivity) parent.getItemAtPosition(position);
			Person person = new Person();
			person.setId(selectedPersonActivity.getUsernameId());
			MeetingPage meetingPage = new MeetingPage();
			meetingPage.setInsider(person);
			meetingPage.setGuest(new AppSettings(this).getCurrentUser());
			Navigator.openMeetingPage(this, meetingPage, selectedPersonActivity);
		}

}
