package com.welvelin.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.City;
import com.welvelin.util.AppSettings;

import java.util.ArrayList;

/**
 * City suggestions for the search view. The filter runs on its own background thread: a typed
 * query asks the server for matching cities, an empty one lists the recent searches, newest
 * first.
 */
public class SearchCitySuggestionsAdapter extends CursorAdapter {

	private static final String COLUMN_CITY = "city";

	public SearchCitySuggestionsAdapter(Context context) {
		super(context, null, 0);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", COLUMN_CITY });
		String query = constraint != null ? constraint.toString().trim() : "";
		if (TextUtils.isEmpty(query)) {
			ArrayList<String> recentSearches = new AppSettings(mContext).getRecentSearches();
			ArrayList<String> added = new ArrayList<String>();
			for (int i = recentSearches.size() - 1; i >= 0; i--) {
				String recentSearch = recentSearches.get(i);
				// The stored list may repeat a city; it is offered once.
				if (!TextUtils.isEmpty(recentSearch) && !added.contains(recentSearch.toLowerCase())) {
					added.add(recentSearch.toLowerCase());
					cursor.addRow(new Object[] { cursor.getCount(), recentSearch });
				}
			}
		} else {
			for (City city : DaoUtil.searchCitiesSync(query)) {
				cursor.addRow(new Object[] { cursor.getCount(), city.getName() });
			}
		}
		return cursor;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));
	}

	/**
	 * The text the search view takes from a suggestion: the city name.
	 */
	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
	}

	public String getCityName(int position) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			return cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
		}
		return null;
	}
}
