/*
 * Shows people and person activities as clustered markers on a Google Map inside a sliding-up
 * panel layout, and starts searches by city name or by map coordinates, leaving the actual lookup
 * to subclasses through the abstract startSearchDao methods. The map child fragment is added in
 * onActivityCreated and looked up by tag in onResume, where listeners, clustering and the first
 * search are set up once. Coordinate searches share prevSearchLat/prevSearchLon and a 50 km rule,
 * city searches share lastSearch, and both notify the optional OnSearchEventListener before the
 * subclass search runs. Marker taps zoom the camera, cluster taps zoom in or list the people, and
 * the panel state sets the map's bottom padding.
 */
package com.welvelin.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.welvelin.R;
import com.welvelin.adapters.PersonMarkerListAdapter;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.touchablemap.MapStateListener;
import com.welvelin.touchablemap.TouchableSupportMapFragment;
import com.welvelin.util.DisplayUtils;
import com.welvelin.util.LocationUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public abstract class SearchMapAbsFragment extends BaseFragment implements GoogleMap.InfoWindowAdapter,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationButtonClickListener {

	public static final String TAG = "SearchMapAbsFragment";
	protected static final float ANCHOR_PANEL_VALUE = 0.6f;
	protected static final int MAP_ZOOM_RESULT = 13;
	private static final int MAP_ZOOM_MARKER = 15;
	private static final int MAP_ZOOM_START = 14;
	private static final int MAP_CLUSTERING_SIZE = 96;
	private View rootView;
	protected TextView numResults;
	protected SlidingUpPanelLayout mSlidingUpPanel;
	protected GoogleMap mMap;
	private AQuery aq;
	private TouchableSupportMapFragment mapFragment;
	/**
	 * Optional; every use is null-checked, so searches still run when no listener was set.
	 */
	private SearchSlidingFragment.OnSearchEventListener onSearchEventListener;
	/**
	 * Set when the touch listener reports a release and cleared after the next settle or when code
	 * moves the camera, so only user drags lead to a new coordinate search.
	 */
	private boolean mapMovedByUser = false;
	private ListView listView;
	/**
	 * Remembers the last city searched so asking for the same city twice in a row does nothing.
	 */
	private String lastSearch = "";
	/**
	 * Centre of the last coordinate search, used by the 50 km rule; reset to 0 by each new city
	 * search.
	 */
	private double prevSearchLat = 0;
	private double prevSearchLon = 0;

	protected abstract void startSearchDao(String cityName);

	protected abstract void startSearchDao(double lat, double lon, boolean expandPanel, boolean fullRefresh);

	protected abstract void clearSearchResults();

	public void setOnMapMovedListener(SearchSlidingFragment.OnSearchEventListener onMapMovedListener) {
		this.onSearchEventListener = onMapMovedListener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_local_friend, container, false);
		aq = new AQuery(rootView);
		listView = (ListView) rootView.findViewById(R.id.listView);
		numResults = (TextView) rootView.findViewById(R.id.numLocalFriends);
		mSlidingUpPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
		// The anchor fraction is also used by setMapPadding, so changing it changes the padding as
		// well.
		mSlidingUpPanel.setAnchorPoint(ANCHOR_PANEL_VALUE);
		mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				resetMapPadding();
			}

			@Override
			public void onPanelExpanded(View v) {
				Log.i(TAG, "onPanelExpanded");
				resetMapPadding();
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
				// Only the anchored state pads the map; collapsing or fully expanding the panel
				// removes the padding again.
				setMapPadding();
			}

			@Override
			public void onPanelHidden(View panel) {
			}
		});
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mapFragment = TouchableSupportMapFragment.newInstance();
		// The fragment is registered under TAG, the same tag setUpMapIfNeeded and onDestroy use to
		// find it.
		getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment, TAG).commit();
	}

	@SuppressWarnings("deprecation")
	protected void setMapPadding() {
		// Stays 0 when the theme has no action bar size, so the whole display height is used.
		int actionBarHeight = 0;
		try {
			TypedValue tv = new TypedValue();
			if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}
			Log.d("setMapPadding", "setMapPadding " + (DisplayUtils.getDisplayHeight(getActivity()) - actionBarHeight));
			if (mMap != null && rootView != null) {
				// Bottom padding is the part of the height below the anchor: for a 1920 px display
				// and a 168 px action bar, (1920 - 168) * 0.4 gives about 700 px.
				mMap.setPadding(0, 0, 0, (int) ((DisplayUtils.getDisplayHeight(getActivity()) - actionBarHeight) * (1 - ANCHOR_PANEL_VALUE)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void resetMapPadding() {
		if (mMap != null && rootView != null) {
			mMap.setPadding(0, 0, 0, 0);
		}
	}

	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// Setup runs only while mMap is null, so listeners and the first search are installed once
		// even though onResume runs many times.
		if (mMap == null) {
			try {
				// A ClassCastException or a missing fragment is caught below, leaving mMap null so
				// the next onResume tries again.
				mMap = ((TouchableSupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG)).getExtendedMap();

				if (mMap != null) {
					setUpMap();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void setUpMap() {
		try {
			if (mMap == null) {
				mMap = ((TouchableSupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG)).getExtendedMap();
			}

			// This fragment is the info window adapter and the marker, info window and my-location
			// click handler, so those callbacks all come back to methods in this class.
			mMap.setInfoWindowAdapter(this);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnInfoWindowClickListener(this);
			mMap.setOnMyLocationButtonClickListener(this);

			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.getUiSettings().setRotateGesturesEnabled(true);
			mMap.getUiSettings().setTiltGesturesEnabled(false);

			if (mMap != null && mapFragment != null) {
				new MapStateListener(mMap, mapFragment, getActivity()) {

					@Override
					public void onMapTouched() {
						Log.d(TAG, "onMapTouched");
					}

					@Override
					public void onMapReleased() {
						Log.d(TAG, "onMapReleased");
						mapMovedByUser = true;
					}

					@Override
					public void onMapUnsettled() {
						Log.d(TAG, "onMapUnsettled");
					}

					@Override
					public void onMapSettled() {
						Log.d(TAG, "onMapSettled mapMovedByUser:" + mapMovedByUser);
						// search again only after the user has dragged the map
						if (mapMovedByUser) {
							searchByCoordsPressed(false);
							mapMovedByUser = false;
						}
					}
				};
			}

			// Markers closer than 96 pixels are grouped into cluster markers, which onMarkerClick
			// and getInfoContents handle separately from single people.
			mMap.setClustering(new ClusteringSettings().clusterSize(MAP_CLUSTERING_SIZE).addMarkersDynamically(true));

			String searchCity = "";
			if (getArguments() != null && getArguments().containsKey("SearchCity")) {
				searchCity = getArguments().getString("SearchCity");
				// remove argument not to start search next time
				getArguments().remove("SearchCity");
			}
			// if no city passed in arguments, start search on current location
			if (TextUtils.isEmpty(searchCity)) {
				LocationUtils.showLocationPopupIfNeeded(getActivity());
				Location location = LocationUtils.getLastLocation(getActivity());
				// Last known device location wins, then the current user's saved coordinates if
				// non-zero, then fixed fallback coordinates.
				double lat = location != null ? location.getLatitude() : (getCurrentUser().getLat() != 0 ? getCurrentUser().getLat() : 39.21f);
				double lon = location != null ? location.getLongitude() : (getCurrentUser().getLon() != 0 ? getCurrentUser().getLon() : 9.12f);
				// Passes expandPanel true and fullRefresh false; whether the search runs still
				// depends on the 50 km check against the previous centre.
				searchByCoordsPressed(lat, lon, true, false);
				lat = lat - 0.01f;
				// The camera is centred 0.01 degrees south of the searched point, while the search
				// itself uses the unshifted latitude.
				zoomMapToPosition(lat, lon, MAP_ZOOM_START);
			} else {
				// search event
				startSearch(searchCity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void zoomMapToPosition(double lat, double lon, float zoom) {
		if (mMap != null) {
			LatLng latLng = new LatLng(lat, lon);
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
			mMap.animateCamera(cu);
		}
	}

	public void startSearch(String cityName) {
		Log.d(TAG, "startSearch: " + cityName);
		// Empty names and a repeat of lastSearch are ignored.
		if (!TextUtils.isEmpty(cityName) && !cityName.equals(lastSearch)) {
			lastSearch = cityName;
			// Clearing the previous centre means the next coordinate search is measured from (0,
			// 0), so it usually runs again.
			prevSearchLat = 0;
			prevSearchLon = 0;
			if (onSearchEventListener != null) {
				onSearchEventListener.onStartCitySearch(cityName);
			}
			startSearchDao(cityName);
		}
	}

	protected void personClicked(Person person) {
		if (mSlidingUpPanel != null) {
			mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
		}

		// shrink map
		setMapPadding();
		// Passes false so the panel just anchored above stays anchored; if no marker matches the
		// person, onMarkerClick does nothing.
		onMarkerClick(getMarkerFromPerson(person), false);
	}

	protected void showLongClickDialog(final Person person) {
		if (person != null) {
			// items
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(person.getNameSurname());

			// Only one item exists, so the click handler below acts only for index 0.
			final String[] items = { getString(R.string.open_meeting_page) };
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);
			builder.setNegativeButton(android.R.string.cancel, null);

			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						openMeetingPage(person);
						break;
					}
				}
			});

			builder.show();
		}
	}

	protected void clearMap() {
		if (mMap != null) {
			List<Marker> markers;
			markers = mMap.getMarkers();
			// remove old markers
			for (Marker marker : markers) {
				marker.remove();
			}
		}
	}

	/**
	 * Catching Error as well as Exception means failures such as running out of memory while
	 * building the icon are logged instead of propagated.
	 */
	protected void addMarker(Person person, Bitmap bitmap) {
		try {
			if (mMap != null) {
				double latitude = person.getLat();
				double longitude = person.getLon();
				String title = person.getName();

				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(latitude, longitude));
				options.title(title);
				// Without a loaded bitmap the marker falls back to the default drawable.
				if (bitmap == null) {
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default));
				} else {
					options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				options.data(person);
				// Removing a marker for an equal person first keeps each person to one marker when
				// a marker is added again, for example once its image loads.
				Marker prevMarker = getMarkerFromPerson(person);
				if (prevMarker != null) {
					prevMarker.remove();
				}
				mMap.addMarker(options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	protected void addMarker(PersonActivity personActivity, Bitmap bitmap) {
		try {
			if (mMap != null) {
				double latitude = personActivity.getLat();
				double longitude = personActivity.getLon();
				String title = personActivity.getName();

				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(latitude, longitude));
				options.title(title);
				if (bitmap == null) {
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default));
				} else {
					options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				options.data(personActivity);
				Marker prevMarker = getMarkerFromPersonActivity(personActivity);
				if (prevMarker != null) {
					prevMarker.remove();
				}
				mMap.addMarker(options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_geo_search:
			// The menu action forces a full refresh, bypassing the 50 km rule.
			searchByCoordsPressed(true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void searchByCoordsPressed(boolean fullRefresh) {
		if (mMap != null) {
			// Searches around the current camera centre without expanding the panel.
			double latitude = mMap.getCameraPosition().target.latitude;
			double longitude = mMap.getCameraPosition().target.longitude;
			searchByCoordsPressed(latitude, longitude, false, fullRefresh);
		}
	}

	protected void searchByCoordsPressed(double latitude, double longitude, boolean expandPanel, boolean fullRefresh) {
		try {

			// check distance
			float[] results = new float[1];
			// The search runs when fullRefresh is true, or when the point is not (0, 0) and at
			// least 50 km from the previous centre; e.g. a point 30 km from the last search is
			// skipped, one 80 km away runs and becomes the new centre.
			Location.distanceBetween(latitude, longitude, prevSearchLat, prevSearchLon, results);

			// don't call search if distance is < 50 Km, unless a full refresh is requested
			if (!(results[0] < 50 * 1000) && !(latitude == 0 && longitude == 0) || fullRefresh) {

				// start search
				prevSearchLat = latitude;
				prevSearchLon = longitude;
				if (onSearchEventListener != null) {
					onSearchEventListener.onMapMoved(latitude, longitude);
				}
				startSearchDao(latitude, longitude, expandPanel, fullRefresh);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		if (!marker.isCluster()) {
			// get person from marker
			Person person = (Person) marker.getData();
			if (person != null) {
				openMeetingPage(person);
			}
		}
	}

	public boolean onMarkerClick(Marker marker, boolean shouldCollapsePanel) {
		boolean result = false;
		if (marker != null) {
			// Clearing the flag keeps the camera animation started below from triggering a
			// coordinate search when the map settles.
			mapMovedByUser = false;
			if (mSlidingUpPanel != null && shouldCollapsePanel) {
				mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}

			try {
				// shift the camera slightly north so the info window fits on screen
				double zoomMeters = 50.0;
				double latitude = marker.getPosition().latitude;

				// Shifts latitude by 50 / 2^15, about 0.0015 degrees, before zooming to level 15
				// and opening the info window.
				zoomMeters = zoomMeters / Math.pow(2, MAP_ZOOM_MARKER);
				latitude = latitude + zoomMeters;
				zoomMapToPosition(latitude, marker.getPosition().longitude, MAP_ZOOM_MARKER);
				marker.showInfoWindow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean result = false;
		if (marker != null && mMap != null) {
			if (marker.isCluster()) {

				// At zoom 21 or higher, or when every member shares one position, zooming cannot
				// split the cluster, so its people are listed in a dialog instead.
				if (mMap.getCameraPosition().zoom >= 21 || allMarkersHaveTheSameLocation(marker)) {
					showClusterMarkerDialog(marker.getMarkers());
				} else {
					// zoom on cluster
					mapMovedByUser = false;
					// Zooms two levels in on the cluster, e.g. from 13 to 15, so clustering can
					// split it apart.
					zoomMapToPosition(marker.getPosition().latitude, marker.getPosition().longitude, mMap.getCameraPosition().zoom + 2);
				}

			} else {
				// open window for person
				result = onMarkerClick(marker, true);
			}
			// Any marker on a ready map counts as handled, which stops the map's own default
			// marker-click behaviour.
			result = true;
		}
		return result;
	}

	private boolean allMarkersHaveTheSameLocation(Marker markerCluster) {
		LatLng previousPosition = null;
		try {
			for (final Marker marker : markerCluster.getMarkers()) {
				// The first marker sets the reference position; any later marker at a different
				// position ends the check with false.
				if (previousPosition == null) {
					previousPosition = marker.getPosition();
				} else {
					if (!marker.getPosition().equals(previousPosition)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty cluster, or an exception while iterating, also gives true, which leads to the
		// cluster dialog.
		return true;
	}

	private void showClusterMarkerDialog(final List<Marker> markers) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.local_friend);
		builder.setNegativeButton(android.R.string.cancel, null);
		PersonMarkerListAdapter adapter = new PersonMarkerListAdapter(getActivity(), R.layout.adapter_marker_person, markers);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog index matches the position in the cluster's marker list passed to the
				// adapter.
				Person person = (Person) markers.get(which).getData();
				openMeetingPage(person);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null lets the map draw its default window frame around the view from
		// getInfoContents.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = null;
		if (marker != null && !marker.isCluster()) {
			Person person = (Person) marker.getData();
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Clusters get no content view; a marker without a Person gets the inflated layout
			// with its fields left unset.
			v = inflater.inflate(R.layout.adapter_marker_person, null);
			if (person != null) {
				aq.id(v.findViewById(R.id.name)).text(person.getNameSurname());
				aq.id(v.findViewById(R.id.age)).text("(" + String.valueOf(person.getAge()) + ")");
				aq.id(v.findViewById(R.id.location)).text(person.getLocation());
				// Caches the avatar in memory and on disk, with the launcher icon as the fallback
				// image.
				aq.id(v.findViewById(R.id.avatar)).image(person.getImageUrl(), true, true, 0, R.drawable.ic_launcher);
			}
		}
		return v;
	}

	@Override
	public boolean onMyLocationButtonClick() {
		Log.d(TAG, "onMyLocationButtonClick");
		if (mMap != null && mMap.getMyLocation() != null) {
			double latitude = mMap.getMyLocation().getLatitude();
			double longitude = mMap.getMyLocation().getLongitude();
			searchByCoordsPressed(latitude, longitude, false, false);
		} else if (mMap != null && mMap.getMyLocation() == null) {
			if(!LocationUtils.isLocationServiceEnabled(getActivity())) {
				LocationUtils.showLocationServicesPopup(getActivity());
			} else {
				Toast.makeText(getActivity(), R.string.wait_for_location, Toast.LENGTH_SHORT).show();
			}
		}
		// Returning false lets the map still move the camera to the user's location after the
		// search starts.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the map child fragment that onActivityCreated added under TAG.
		Fragment mapFragment = getChildFragmentManager().findFragmentByTag(TAG);
		if (mapFragment != null) {
			getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
		}
	}

	protected void showConnectionError() {
		Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
	}

	protected void showNoResultsPopup() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The title includes the trimmed last city searched.
			builder.setTitle(getString(R.string.no_local_friends_message_short, lastSearch != null ? lastSearch.trim() : ""));
			builder.setItems(R.array.cities, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onSearchEventListener != null) {
						// A chosen city goes to the listener only; this fragment starts no search
						// itself here.
						onSearchEventListener.onStartCitySearch(getResources().getStringArray(R.array.cities)[which]);
					}
				}
			});

			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private Marker getMarkerFromPerson(Person person) {
		if (mMap != null) {
			for (Marker marker : mMap.getMarkers()) {
				// Compares by equals on the person stored as marker data, the same object
				// addMarker attaches.
				if (((Person) marker.getData()).equals(person)) {
					return marker;
				}
			}
		}
		return null;
	}
	
	private Marker getMarkerFromPersonActivity(PersonActivity personActivity) {
		if (mMap != null) {
			for (Marker marker : mMap.getMarkers()) {
				if (((PersonActivity) marker.getData()).equals(personActivity)) {
					return marker;
				}
			}
		}
		return null;
	}

	protected ListView getListView() {
		return listView;
	}

}
