/*
 * Lists map markers as person rows from adapter_marker_person, reusing recycled rows. Each
 * marker's attached data is read as a Person, and the name, the age in brackets, the location and
 * the avatar are written through AQuery.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidmapsextensions.Marker;
import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.Person;

import java.util.List;

public class PersonMarkerListAdapter extends ArrayAdapter<Marker> {
    Context context;

    public PersonMarkerListAdapter(Context context, int textViewResourceId, List<Marker> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_marker_person, viewGroup, false);
        }

        try {
            AQuery aq = new AQuery(convertView);

            // The marker's data is cast to Person. Data of another type throws, and the catch
            // below prints it. When the data is null, none of the row's fields are written.
            Person person = (Person)getItem(position).getData();
            if(person != null) {
                aq.id(convertView.findViewById(R.id.name)).text(person.getNameSurname());
                // The age is wrapped in brackets, so an age of 30 shows as "(30)".
                aq.id(convertView.findViewById(R.id.age)).text("(" + person.getAge() + ")");
                aq.id(convertView.findViewById(R.id.location)).text(person.getLocation());
                // Loads with memory and file cache, no target width, and the launcher icon as the
                // fallback when loading fails.
                aq.id(convertView.findViewById(R.id.avatar)).image(person.getImageUrl(), true, true, 0, R.drawable.ic_launcher);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
