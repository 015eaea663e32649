/*
 * Fills list rows for local friends from a Person array. Each row shows name, lifestyles,
 * location, age, a rounded price, a coloured badge, a rating set by image level, underlined
 * language codes and an avatar. getView reuses or inflates adapter_local_friend, and the static
 * fillAdapterView is also used by the mixed home feed adapter.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.Person;

public class LocalFriendListAdapter extends ArrayAdapter<Person> {

	Context context;
	
	public LocalFriendListAdapter(Context context, int textViewResourceId,
			Person[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Get the current person
		Person item = getItem(position);
	 
		//Inflate the view
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_local_friend, parent, false);
		}
		fillAdapterView(convertView, item);
		return convertView;
	}
	
	/**
	 * Any failure is caught and logged, so a null person or a missing view leaves the row partly
	 * filled.
	 */
	public static void fillAdapterView(View root, Person person) {
		try {
			AQuery aq = new AQuery(root);
			ImageView avatar = (ImageView)root.findViewById(R.id.avatar);
			ImageView ratingImg = (ImageView)root.findViewById(R.id.rating);
			TextView name = (TextView)root.findViewById(R.id.name);
			TextView lifestyles = (TextView)root.findViewById(R.id.lifestylesText);
			TextView location = (TextView)root.findViewById(R.id.location);
			TextView age = (TextView)root.findViewById(R.id.age);
			TextView languages = (TextView)root.findViewById(R.id.languages);
			TextView price = (TextView)root.findViewById(R.id.price);
			TextView badge = (TextView)root.findViewById(R.id.badgeText);

			name.setText(person.getNameSurname());
			lifestyles.setText(person.getLifestylesString());
			location.setText(person.getLocation());
			age.setText("("+person.getAge()+")");
			// Rounded to a whole number with no currency sign, so 19.99 becomes "20".
			price.setText(String.format("%.0f", person.getPrice()));
			badge.setText(person.getBadgeName());

			//Badge
			final int color;
			// Badge names match case-insensitively, so "Grand Master" gets badge_grand_master.
			// Empty and unknown names both get the grey background.
			if (TextUtils.isEmpty(person.getBadgeName())) {
				color = R.color.background_item_grey;
			} else if (person.getBadgeName().equalsIgnoreCase ("novice")) {
				color = R.color.badge_novice;
			} else if (person.getBadgeName().equalsIgnoreCase ("junior")) {
				color = R.color.badge_junior;
			} else if (person.getBadgeName().equalsIgnoreCase ("expert")) {
				color = R.color.badge_expert;
			} else if (person.getBadgeName().equalsIgnoreCase ("senior")) {
				color = R.color.badge_senior;
			} else if (person.getBadgeName().equalsIgnoreCase ("master")) {
				color = R.color.badge_master;
			} else if (person.getBadgeName().equalsIgnoreCase ("grand master")) {
				color = R.color.badge_grand_master;
			} else {
				color = R.color.background_item_grey;
			}
			// SRC_ATOP tints the badge's background drawable with the chosen colour and keeps its
			// shape.
			badge.getBackground().setColorFilter(root.getContext().getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);

			//Rating stars
			int ratLevel = (int)(person.getRating()*2);
			ratingImg.setImageLevel(ratLevel);

			//Languages: underline each three-letter code
			SpannableString spanString = new SpannableString(person.getLanguagesString());
		     // Underlines the span from i-3 to i for i = 3, 7, 11 while it fits, so "ita,eng" gets
		     // "ita" and "eng" underlined. This relies on three-letter codes with exactly one
		     // separator character between them.
		     for(int i=3; spanString.length() >= i; i+=4) {
		    	 spanString.setSpan(new UnderlineSpan(), i-3, i, 0);
		     }
			languages.setText(spanString);
		     
			aq.id(avatar).image(person.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
