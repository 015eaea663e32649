/*
 * Shows a two-page search screen, an activities list and a local-friends map, driven by a
 * SearchView in the action bar. A submitted query or a clicked city suggestion goes to the map
 * page's startSearch. The map page reports back through OnSearchEventListener: a city search
 * reloads the activities page by name, sets the activity title and stores a recent search, while a
 * map move reloads activities by coordinates and starts reverse geocoding. The geocoder's answer
 * reaches GeocoderHandler, which sets the activity title.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welvelin.R;
import com.welvelin.adapters.SearchCitySuggestionsAdapter;
import com.welvelin.util.AppSettings;
import com.welvelin.util.GeocodingUtils;

import java.util.ArrayList;

public class SearchSlidingFragment extends SlideTabAbsFragment {

	/**
	 * Both page fields are assigned only in getPages, which the base class calls from
	 * onActivityCreated; startSearch and searchByCoordsPressed dereference
	 * fragmentSearchLocalFriend, so they need the pager to have been built.
	 */
	private SearchActivityFragment fragmentSearchActivities;
	private SearchLocalFriendsMapFragment fragmentSearchLocalFriend;

	/**
	 * Rebuilt on every onCreateOptionsMenu; onSuggestionClick reads the city name for a clicked
	 * row by position from it.
	 */
	private SearchCitySuggestionsAdapter citySuggestionAdapter;

	/**
	 * Stays null if the SearchView's inner text field is not found, so startSearchInActionBar
	 * checks it before writing the query.
	 */
	private EditText editTextSearch;
	private AppSettings appSettings;
	private MenuItem searchItem;

	public interface OnSearchEventListener {
		void onMapMoved(double lat, double lng);
		void onStartCitySearch(String cityName);
	}

	public static final String TAG = "SearchSlidingFragment";

	public static final String ARG_SEARCH_CITY = "SearchCity";
	
	/**
	 * The city travels in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment; onCreate reads it back.
	 */
	public static SearchSlidingFragment newInstance(String searchCity) {
		SearchSlidingFragment fragment = new SearchSlidingFragment();

		Bundle args = new Bundle();
		args.putString(ARG_SEARCH_CITY, searchCity);
		fragment.setArguments(args);
		
		return fragment;
	}

	// obtain the search city
	private String receivedSearchCity = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Without the argument the city stays the empty string, and that value is what both page
		// factories receive in getPages.
		if (getArguments() != null && getArguments().containsKey(ARG_SEARCH_CITY)) {
			receivedSearchCity = getArguments().getString(ARG_SEARCH_CITY, "");
		}
		
		// Built once per onCreate; onStartCitySearch still null-checks it before recording a
		// recent search.
		appSettings = new AppSettings(getActivity());
	}

	private void startSearch(String query) {
		fragmentSearchLocalFriend.startSearch(query);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search_local_friends, menu);
		searchItem = menu.findItem(R.id.action_search);

		MenuItemCompat.setOnActionExpandListener(searchItem, actionExpandListener());

		searchItem.setTitle(getString(R.string.hint_search_local_friends));
		citySuggestionAdapter = new SearchCitySuggestionsAdapter(getActivity());

		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.hint_search_local_friends));
		searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(queryTextListener());
		// Any exception while finding or casting the inner text view is only printed, so menu
		// setup continues and the suggestions adapter below is still attached.
		try {
	        editTextSearch = (EditText) searchView.findViewById(R.id.search_src_text);
	        if (editTextSearch != null) {
		        editTextSearch.setHintTextColor(getResources().getColor(R.color.actionbar_search_text_hint));
		        // threshold 0: the empty field lists the recent searches too
		        ((SearchView.SearchAutoComplete) editTextSearch).setThreshold(0);
		        if (!TextUtils.isEmpty(receivedSearchCity)) {
		        }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchView.setSuggestionsAdapter(citySuggestionAdapter);
		
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				Log.d(TAG, "onSuggestionSelect: " + position);
				// Returning false leaves keyboard highlighting of a suggestion to the SearchView's
				// default handling.
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {
				Log.d(TAG, "onSuggestionClick: " + position);
				startSearchInActionBar(citySuggestionAdapter.getCityName(position));
				// Returning true marks the click as handled; startSearchInActionBar writes the
				// chosen city into the field itself.
				return true;
			}
		});

		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The geo-search item is consumed here; every other id is passed to the base class.
    	boolean result = true;
		switch (item.getItemId()) {
    		case R.id.action_geo_search:
				searchByCoordsPressed(true);
    			break;

    		default:
    			result = super.onOptionsItemSelected(item);
    			break;
    	}
		return result;
	}

	@Override
	protected boolean getShouldExpand() {
		return true;
	}

	private void searchByCoordsPressed(boolean resetMap) {
		fragmentSearchLocalFriend.searchByCoordsPressed(resetMap);
	}

	/**
	 * Null or empty queries are ignored. Otherwise the field text is set first so the visible
	 * query matches the search, e.g. clicking the suggestion "Lima" shows "Lima" and then calls
	 * startSearch("Lima").
	 */
	protected void startSearchInActionBar(String query) {
		if (!TextUtils.isEmpty(query)) {
			if (editTextSearch != null) {
				editTextSearch.setText(query);
			}

			startSearch(query);
		}
	}

	private MenuItemCompat.OnActionExpandListener actionExpandListener() {
		return new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}

		};
	}

	private SearchView.OnQueryTextListener queryTextListener() {
		return new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Unlike a suggestion click, a submit skips the empty check and passes the text as
				// typed.
				startSearch(query);
				hideKeyboard();
				// Returning true tells the SearchView the submit is handled, so it performs no
				// default search action.
				return true;
			}

		};
	}
	
	@Override
	protected ArrayList<Integer> getPagesImages() {
		// No tab icons: checkAndInitPager accepts a null list when titles are present, and
		// getPageTitle then uses the titles.
		return null;
	}

	@Override
	protected ArrayList<String> getPagesTitles() {
		// Titles must follow the same order as getPages, tab 0 for activities and tab 1 for the
		// map.
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.activities));
		titles.add(getString(R.string.local_friend));
		return titles;
	}

	@Override
	protected ArrayList<Fragment> getPages() {
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		
		// Both pages start from the same city taken from the arguments.
		fragmentSearchActivities = SearchActivityFragment.newInstance(receivedSearchCity);
	    fragmentSearchLocalFriend = SearchLocalFriendsMapFragment.newInstance(receivedSearchCity, new OnSearchEventListener() {
			
			@Override
			public void onMapMoved(double lat, double lng) {
				// if we have changed the coords by moving the map then update the search of activities in that  point
				fragmentSearchActivities.startSearchDao(lat, lng);
				// The handler is created inside this callback, so it binds to the calling thread's
				// Looper and handleMessage runs there.
				GeocodingUtils.getAddressFromCoordinates(getActivity(), lat, lng, new GeocoderHandler());
			}
			
			@Override
			public void onStartCitySearch(String searchCity) {
				// if we have activated the search button then load the activities of that city
				fragmentSearchActivities.startSearchDao(searchCity);
				// An empty city name falls back to the generic search title.
				getActivity().setTitle(TextUtils.isEmpty(searchCity) ? getString(R.string.title_search) : searchCity);
				if (appSettings != null) {
					appSettings.addRecentSearch(searchCity);
				}
			}
		});
	    pages.add(fragmentSearchActivities);
		pages.add(fragmentSearchLocalFriend);

		return pages;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.title_search);
	}
	
	/**
	 * This handler receives the address from the geocoder
	 * and processes it
	 */
	private class GeocoderHandler extends Handler {
	    @Override
	    public void handleMessage(Message message) {
	    	try {
	    		// The progress bar is stopped before the message is read, so it stops for success
	    		// and failure alike.
	    		stopProgressBar();
	    		String address = null;
				switch (message.what) {
				// Code 1 carries the address in the data Bundle; if the key is absent the generic
				// search title is used.
				case 1:
				    Bundle bundle = message.getData();
					address = bundle.getString("address", getString(R.string.title_search));
				    break;
				default:
				    // Any other code sets the title to null.
				    address = null;
				}
				getActivity().setTitle(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
}
