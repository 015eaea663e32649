package com.welvelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.PersonActivity;

import java.util.ArrayList;

/**
 * Rows for the activities chosen on a meeting page: image, name and duration.
 */
public class BookedActivityListAdapter extends ArrayAdapter<PersonActivity> {

	public BookedActivityListAdapter(Context context, ArrayList<PersonActivity> activities) {
		super(context, R.layout.adapter_booked_activity, activities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonActivity item = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_booked_activity, parent, false);
		}

		try {
			AQuery aq = new AQuery(convertView);
			((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.duration)).setText(getContext().getString(R.string.duration_activity, item.getHours()));
			aq.id(R.id.image).image(item.getImageUrl(), true, true, 0, R.drawable.ic_launcher);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
