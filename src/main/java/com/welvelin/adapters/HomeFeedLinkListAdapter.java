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
import com.welvelin.models.HomeFeedLink;

import java.util.ArrayList;

/**
 * Link rows. fillAdapterView is static so the mixed home feed can fill adapter_link rows too.
 */
public class HomeFeedLinkListAdapter extends ArrayAdapter<HomeFeedLink> {

	Context context;

	public HomeFeedLinkListAdapter(Context context, int textViewResourceId,
			ArrayList<HomeFeedLink> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Get the current link
		HomeFeedLink item = getItem(position);

		//Inflate the view
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_link, parent, false);
		}
		fillAdapterView(convertView, item);
		return convertView;
	}

	public static void fillAdapterView(View root, final HomeFeedLink item) {
		try {
			AQuery aq = new AQuery(root);
			final ImageView image = (ImageView)root.findViewById(R.id.image);
			final TextView title = (TextView)root.findViewById(R.id.title);
			final TextView description = (TextView)root.findViewById(R.id.description);

			title.setText(item.getTitle());

			description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
			description.setText(TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription());

			aq.id(image).image(item.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
