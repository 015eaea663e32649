/*
 * Fills slide menu rows from SlideMenuItem entries, each row showing the item's icon and title
 * taken from resource ids.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelin.R;
import com.welvelin.models.SlideMenuItem;

public class SlideMenuItemAdapter extends ArrayAdapter<SlideMenuItem> {

    public SlideMenuItemAdapter(Context context, int textViewResourceId, SlideMenuItem[] slideMenuItems) {
        super(context, textViewResourceId, slideMenuItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates adapter_slide_menu_item only when no recycled row is given; a reused row just
        // receives a new icon and title.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.adapter_slide_menu_item, parent, false);
        }

        SlideMenuItem item = getItem(position);

        ((ImageView) view.findViewById(R.id.icon1)).setImageResource(item.getIconResId());
        ((TextView) view.findViewById(R.id.text1)).setText(item.getTitleResId());
        return view;
    }

}
