/*
 * Loads every city through DaoUtil.searchCities once the activity exists, shows them in a list,
 * and opens the city search page when a row is tapped. onCreateView finds the list view and the
 * search callback fills it later, so the view must be made before the callback runs.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.R;
import com.welvelin.adapters.HomeFeedCityListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.City;
import com.welvelin.util.Navigator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the cities there are to discover. A tap opens the search for that city.
 */
public class DiscoveryMoreFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "DiscoveryMoreFragment";

	private ListView listView;

	public static DiscoveryMoreFragment newInstance() {
		DiscoveryMoreFragment fragment = new DiscoveryMoreFragment();
		return fragment;
	}

	public DiscoveryMoreFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Progress is stopped on both success and error, so the spinner never stays on. On error
		// the list gets no adapter and shows nothing.
		startProgressBar();
		// An empty search term matches every city
		DaoUtil.searchCities("", new DaoUtil.OnConnectionResponseListener<City[]>() {
			@Override
			public void onConnectionResponseSuccess(City[] cities) {
				// The array is copied into an ArrayList because the adapter takes a list, and
				// Arrays.asList alone would give a fixed-size one.
				listView.setAdapter(new HomeFeedCityListAdapter(getActivity(), 0, new ArrayList<City>(Arrays.asList(cities))));
				stopProgressBar();
			}

			@Override
			public void onConnectionResponseError(String errorMessage) {
				stopProgressBar();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row is a City from the adapter, so the cast holds. The search is opened by the
		// city's name, not its id.
		City city = (City) parent.getItemAtPosition(position);
		Navigator.openSearchPage(getActivity(), city.getName());
	}
}
