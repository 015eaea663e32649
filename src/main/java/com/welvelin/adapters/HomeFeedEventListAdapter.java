/*
 * Fills list rows for events with a trimmed title, a plain-text description, a button labelled
 * with the activity count, and an image. getView reuses or inflates adapter_event and always shows
 * the button. The static fillAdapterView is shared with the mixed home feed adapter.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.Event;

import java.util.ArrayList;

public class HomeFeedEventListAdapter extends ArrayAdapter<Event> {

	Context context;

	
	public HomeFeedEventListAdapter(Context context, int textViewResourceId,
			ArrayList<Event> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Get the current event
		Event item = getItem(position);
	 
		//Inflate the view
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_event, parent, false);
		}
		fillAdapterView(convertView, item, true);
		return convertView;
	}
	
	/**
	 * showEventButton only toggles the button's visibility; its text is set either way. A null
	 * title or activity list throws into the catch, so the steps after it, including the image,
	 * are skipped.
	 */
	public static void fillAdapterView(View root, final Event item, boolean showEventButton) {
		try {
			AQuery aq = new AQuery(root);
			final ImageView image = (ImageView)root.findViewById(R.id.image);
			final TextView title = (TextView)root.findViewById(R.id.title);
			final TextView description = (TextView)root.findViewById(R.id.description);
			final Button button = (Button)root.findViewById(R.id.button);
			
			title.setText(item.getTitle().trim());

			description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
			// The description is parsed as HTML and reduced to its text, so "<b>Jazz</b> night "
			// shows as "Jazz night".
			description.setText(TextUtils.isEmpty(item.getDescription()) ? "" : Html.fromHtml(item.getDescription()).toString().trim());

			button.setText(root.getContext().getString(R.string.num_activities, item.getActivities().size()));
			button.setVisibility(showEventButton ? View.VISIBLE : View.GONE);
			
		
			aq.id(image).image(item.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
