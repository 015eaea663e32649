/*
 * Lists the current user's meeting pages, each showing the other participant with date, price,
 * status and avatar. The user is read once in the constructor. getItemViewType marks a page as
 * local friend when that user is its insider and as guest otherwise, and getView uses the type to
 * pick the price and to place a section header at each change of type. Both types share one
 * layout.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.util.AppSettings;

import java.util.ArrayList;

public class MeetingPageListAdapter extends ArrayAdapter<MeetingPage> {

	private Context context;
	/**
	 * Read once, so this adapter does not see a change of user after construction.
	 */
	private Person currentUser;
	
	public MeetingPageListAdapter(Context context, int textViewResourceId,
			ArrayList<MeetingPage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		currentUser = new AppSettings(context).getCurrentUser();
	}
	
	private static final int TYPE_GUEST = 0;
	private static final int TYPE_LOCAL_FRIEND = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Null items and any exception count as guest.
	 */
	@Override
	public int getItemViewType(int position) {

		MeetingPage item = getItem(position);

		if (item != null) {
			try {
				// Person.equals decides whether the current user is the insider. Null items and
				// errors count as guest.
				if (item.getInsider() != null && item.getInsider().equals(currentUser)) {
					return TYPE_LOCAL_FRIEND;
				} else {
					return TYPE_GUEST;
				}
	        } catch (Exception e) {
	   		 e.printStackTrace();
	   	 	}
		} 
		return TYPE_GUEST;


	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Inflate the view
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_meeting_page, parent, false);
		}
	
		//Get the current meeting page
		try {
			Log.d("getView", "getView "+ getItemViewType(position));
			AQuery aq = new AQuery(convertView);
			MeetingPage item = getItem(position);
			// The other participant is the guest, unless the guest is the current user, in which
			// case it is the insider.
			Person otherPerson = !item.getGuest().equals(currentUser)
				? item.getGuest()
				: item.getInsider();
			
			final ImageView avatar = (ImageView)convertView.findViewById(R.id.avatar);
			final TextView name = (TextView)convertView.findViewById(R.id.name);
			final TextView date = (TextView)convertView.findViewById(R.id.date);
			final TextView price = (TextView)convertView.findViewById(R.id.price);
			final TextView age = (TextView)convertView.findViewById(R.id.age);
			final TextView location = (TextView)convertView.findViewById(R.id.location);
			final TextView status = (TextView)convertView.findViewById(R.id.status);
	
			name.setText(otherPerson.getNameSurname());
			date.setText(item.getWhen());
			// Insider rows show the local-friend price and other rows the guest price, with two
			// decimals and a euro sign, so 15 shows as "15.00 €" in a locale that uses a dot
			// separator.
			price.setText(String.format("%.2f \u20ac", getItemViewType(position) == TYPE_LOCAL_FRIEND ? item.getPriceLF() : item.getPriceG()));
			age.setText("("+otherPerson.getAge()+")");
			location.setText(otherPerson.getLocation());
			aq.id(status).text(item.getStatusStringResId()).textColor(getContext().getResources().getColor(item.getStatusColorResId()));
			
			aq.id(avatar).image(otherPerson.getImageUrl());
			// While AQuery's shouldDelay reports that loading should wait, a transparent drawable
			// is shown; otherwise the avatar loads with caching and a fade-in.
			if (aq.shouldDelay(position, convertView, parent, otherPerson.getImageUrl())) {
				aq.id(avatar).image(R.drawable.transparent);
			} else {
				aq.id(avatar).image(otherPerson.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
			}
			
			// A header appears on the first row and wherever the type differs from the row above.
			// Types LF, LF, G, G give "as local friend" on row 0 and "as guest" on row 2, so a
			// list ordered by type gets one header per group.
			if ((position == 0 || getItemViewType(position -1) != TYPE_LOCAL_FRIEND) && getItemViewType(position) == TYPE_LOCAL_FRIEND) {
				aq.id(R.id.separatorText).visible()
					.text(R.string.as_local_friend)
					.textColor(getContext().getResources().getColor(R.color.separator_lf_text))
					.backgroundColor(getContext().getResources().getColor(R.color.separator_lf_bg));
			} 
			else if ((position == 0 || getItemViewType(position -1) != TYPE_GUEST) && getItemViewType(position) == TYPE_GUEST) {
				aq.id(R.id.separatorText)
					.visible()
					.text(R.string.as_guest)
					.textColor(getContext().getResources().getColor(R.color.separator_guest_text))
					.backgroundColor(getContext().getResources().getColor(R.color.separator_guest_bg));
			} 
			else {
				// Hiding is needed because a recycled view may still show the header of the row it
				// held before.
				aq.id(R.id.separatorText).gone();
			}
		} catch (Exception e) {
			// Any failure, such as a null item, is logged, and the view is returned filled only as
			// far as it got.
			e.printStackTrace();
		}

		return convertView;
	}

}
