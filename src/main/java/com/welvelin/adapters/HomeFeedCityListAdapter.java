/*
 * Fills list rows for cities with a name, an optional description, a count of friends and
 * activities, and an image. getView inflates adapter_city only when no row is recycled and then
 * delegates to the static fillAdapterView, which the mixed home feed adapter also calls for its
 * city rows.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.City;

import java.util.ArrayList;

public class HomeFeedCityListAdapter extends ArrayAdapter<City> {

	Context context;
	
	public HomeFeedCityListAdapter(Context context, int textViewResourceId,
			ArrayList<City> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Get the current city
		City item = getItem(position);
	 
		//Inflate the view
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_city, parent, false);
		}
		fillAdapterView(convertView, item);
		return convertView;
	}
	
	/**
	 * Any failure, such as a null city or a missing view id, is caught and logged, and the row is
	 * filled only up to that point.
	 */
	public static void fillAdapterView(View root, final City item) {
		try {
			AQuery aq = new AQuery(root);
			final ImageView image = (ImageView)root.findViewById(R.id.image);
			final TextView title = (TextView)root.findViewById(R.id.title);
			final TextView description = (TextView)root.findViewById(R.id.description);
			final TextView numLfAct = (TextView)root.findViewById(R.id.textNumLfAct);
			
			title.setText(item.getName());

			// An empty or null description hides the view and clears its text, so a recycled row
			// shows no stale description.
			description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
			description.setText(TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription());

			// The counts line appears only when both counts are positive, so 3 friends with 0
			// activities hides it. The counts are passed as strings into the num_lf_act format.
			if (item.getNumActivities() > 0 && item.getNumLocalFriends() > 0) {
	            String info = String.format(root.getContext().getString(R.string.num_lf_act), 
		                Integer.toString(item.getNumLocalFriends()), Integer.toString(item.getNumActivities()));
				numLfAct.setText(info);
				numLfAct.setVisibility(View.VISIBLE);
			} else {
				numLfAct.setVisibility(View.GONE);
			}
			
			aq.id(image).image(item.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
