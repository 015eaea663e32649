package com.welvelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.Lifestyle;

/**
 * Grid cells of a person's lifestyles: the lifestyle's image above its title.
 */
public class PersonLifestyleGridAdapter extends ArrayAdapter<Lifestyle> {

	private int resource;

	public PersonLifestyleGridAdapter(Context context, int resource, Lifestyle[] lifestyles) {
		super(context, resource, lifestyles);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Lifestyle item = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, parent, false);
		}

		try {
			AQuery aq = new AQuery(convertView);
			((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
			aq.id(R.id.image).image(item.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
