/*
 * Autocomplete text field whose dropdown items are GooglePlace objects; after a pick, the field
 * shows the place's name rather than the item's default string form.
 */
package com.welvelin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.welvelin.models.GooglePlace;

public class PlacesAutoCompleteTextView extends AutoCompleteTextView {

	public PlacesAutoCompleteTextView(Context context) {
		super(context);
	}

	public PlacesAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlacesAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlacesAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// The adapter feeding this view must supply GooglePlace items, since the cast is
		// unchecked; the name returned replaces the typed text.
		GooglePlace place = (GooglePlace) selectedItem;
		return place.getName();
	}
	
}
