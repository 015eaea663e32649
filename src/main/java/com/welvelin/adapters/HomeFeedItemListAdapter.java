/*
 * Renders a mixed home feed in which each item carries a type and an object. getView inflates a
 * new row on every call and hands the object to the static fill method of the adapter that owns
 * that layout. As a result, city, event, local friend, link and activity rows look the same here
 * as in their own lists.
 */
package com.welvelin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvelin.R;
import com.welvelin.models.City;
import com.welvelin.models.Event;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.HomeFeedLink;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;

import java.util.ArrayList;

public class HomeFeedItemListAdapter extends ArrayAdapter<HomeFeedItem> {

	Context context;
	
	public HomeFeedItemListAdapter(Context context, int textViewResourceId,
			ArrayList<HomeFeedItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	/**
	 * convertView is ignored because rows with different layouts share the single default view
	 * type; the lint warning about view holders is suppressed for that.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Get the current feed item
		HomeFeedItem item = getItem(position);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			// The type decides the cast of getObject(). A mismatched object or a missing type throws
			// into the catch, which gives the row an empty View as for an unknown type.
			switch (item.getType()) {
			case ACTIVITY:
				PersonActivity personActivity = (PersonActivity)item.getObject();
				convertView = inflater.inflate(R.layout.adapter_person_activities, parent, false);
				PersonActivityListAdapter.fillPersonActivityView(getContext(), convertView, personActivity);
				break;
			case CITY:
				City city = (City)item.getObject();
				convertView = inflater.inflate(R.layout.adapter_city, parent, false);
		        HomeFeedCityListAdapter.fillAdapterView(convertView, city);
				break;
			case LF:
				Person localFriend = (Person)item.getObject();
				convertView = inflater.inflate(R.layout.adapter_local_friend, parent, false);
		        LocalFriendListAdapter.fillAdapterView(convertView, localFriend);
				break;
			case LINK:
				HomeFeedLink link = (HomeFeedLink)item.getObject();
				convertView = inflater.inflate(R.layout.adapter_link, parent, false);
		        HomeFeedLinkListAdapter.fillAdapterView(convertView, link);
				break;
			case EVENT:
				Event event = (Event)item.getObject();
				convertView = inflater.inflate(R.layout.adapter_event, parent, false);
		        // Feed events always show their activity-count button.
		        HomeFeedEventListAdapter.fillAdapterView(convertView, event, true);
				break;
			case UNFEFINED:
				// Undefined items get an empty placeholder View with nothing in it.
				convertView = new View(getContext());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			convertView = new View(getContext());
		}

		return convertView;
	}


}
