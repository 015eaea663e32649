/*
 * Extends the profile fragment with a header showing the person's avatar, name, location, age and
 * languages. The parent builds the whole view and hides the header; this class makes the header
 * visible again and fills it.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.Person;

public class PersonInfoFragmentWithDetails extends PersonInfoFragment {
    public static final String TAG=PersonInfoFragmentWithDetails.class.getSimpleName();

    public static PersonInfoFragmentWithDetails newInstance(Person person) {
        PersonInfoFragmentWithDetails fragment = new PersonInfoFragmentWithDetails();
        fragment.putPersonParam(person);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Undoes the parent's hiding of this block.
        rootView.findViewById(R.id.user_info_layout).setVisibility(View.VISIBLE);

        ImageView avatar=(ImageView)rootView.findViewById(R.id.avatar);
        TextView name=(TextView)rootView.findViewById(R.id.name);
        TextView location=(TextView)rootView.findViewById(R.id.location);
        TextView age=(TextView)rootView.findViewById(R.id.age);
        TextView languages=(TextView)rootView.findViewById(R.id.languages);

        AQuery aq=new AQuery(rootView);
        Person person=getPerson();

        name.setText(person.getNameSurname());
        location.setText(person.getLocation());
        // The age is passed as the format argument of the ages string.
        age.setText(getString(R.string.ages,person.getAge()));

        // underline every 3-character block, skipping the 1-character separator after each
        SpannableString languagesString=new SpannableString(person.getLanguagesString());
        // The span covers [textIndex-3, textIndex) for textIndex = 3, 7, 11, and so on, while it
        // fits the length. For 7 characters this gives spans 0–3 and 4–7. For 9 characters it also
        // gives 0–3 and 4–7, and the last character gets no span.
        for (int textIndex=3; languagesString.length()>=textIndex;textIndex=textIndex+4) {
            languagesString.setSpan(new UnderlineSpan(), textIndex - 3, textIndex, 0);
        }

        languages.setText(languagesString);

        // Loads the avatar with memory and file caching and a fade-in.
        aq.id(avatar).image(person.getImageUrl(),true,true,0,0,null,AQuery.FADE_IN);

        return rootView;
    }

}
