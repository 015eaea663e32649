/*
 * Robolectric tests of SearchActivity and SearchActivityMapFragment against the test server. open
 * starts the screen for a city with window focus. page reads the sliding fragment's child pages:
 * index 0 holds the activities, index 1 the local friends with their map. list, count, text, map
 * and titles then read views and markers from those pages. Two shadows change platform behaviour
 * per test: BackgroundFilter lets suggestion filtering run off the main thread, and NamedPlaces
 * answers every reverse geocoding call with a name built from the coordinates, which the screen
 * shows as its title.
 */
package com.welvelin;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.welvelin.adapters.SearchCitySuggestionsAdapter;
import com.welvelin.connectivity.ParseDataUtil;
import com.welvelin.fragments.SearchActivityMapFragment;
import com.welvelin.fragments.SearchMapAbsFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.touchablemap.TouchableSupportMapFragment;
import com.welvelin.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen for a city, the action-bar search, "search here", results on the map, no result. */
public class SearchScreenTest extends AppTestBase {

	/**
	 * Robolectric's own Filter shadow filters on the calling (main) thread; this one lets Android's
	 * Filter run as on a device, on its background thread, where the suggestions wait for the server.
	 */
	@Implements(Filter.class)
	public static class BackgroundFilter {
	}

	/** Robolectric's Geocoder answers only the instance a test holds; this one names any point the app asks about. */
	@Implements(Geocoder.class)
	public static class NamedPlaces {
		/**
		 * Formats with two decimals in Locale.US, whatever the default locale, so 41.8912 and
		 * 12.4734 give "Near 41.89, 12.47". maxResults is ignored, and exactly one address is
		 * always returned.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, String.format(Locale.US, "Near %.2f, %.2f", latitude, longitude));
			return Arrays.asList(address);
		}
	}

	@Test
	public void cityShowsActivitiesAndLocalFriends() {
		SearchActivity activity = open("Cagliari");
		final Fragment friends = page(activity, 1);
		final ListView activities = list(page(activity, 0));
		waitUntil(() -> count(activities) == 3 && count(list(friends)) == 2);
		assertEquals("2 local friends", text(friends, R.id.numLocalFriends));
		assertEquals(Arrays.asList("Giulia", "Luca"), titles(map(friends).getMarkers()));
		assertEquals("Cagliari", activity.getTitle());
		// Opening the screen by city records that city as the only recent search.
		assertEquals(Arrays.asList("Cagliari"), new AppSettings(activity).getRecentSearches());
	}

	@Test
	@Config(shadows = BackgroundFilter.class)
	public void actionBarSuggestsCitiesAndRecentSearches() {
		// Stores one recent search before opening. Opening then adds the opened city, and the
		// empty query below lists both.
		new AppSettings(RuntimeEnvironment.getApplication()).addRecentSearch("Milan");
		SearchActivity activity = open("Cagliari");
		final Fragment friends = page(activity, 1);
		waitUntil(() -> count(list(friends)) == 2);
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
		MenuItemCompat.expandActionView(item);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		AutoCompleteTextView field = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		// Robolectric leaves the window's visibility GONE, where no drop-down opens; a device shows it
		ReflectionHelpers.setField(ReflectionHelpers.getField(field, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);

		// An empty query already asks for suggestions, listing the recent searches. A typed prefix
		// then narrows the list to matching cities.
		searchView.setQuery("", false);
		waitUntil(() -> suggestions(searchView).equals(Arrays.asList("Cagliari", "Milan")));
		assertTrue(field.isPopupShowing());
		searchView.setQuery("ro", false);
		waitUntil(() -> suggestions(searchView).equals(Arrays.asList("Rome")));
		assertTrue(field.isPopupShowing());

		// Keeps the cursor shown now, so the wait below can tell when the picked name's own lookup
		// has replaced it. Position 0 picks the first suggestion.
		final Cursor shown = searchView.getSuggestionsAdapter().getCursor();
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		final ListView activities = list(page(activity, 0));
		// the picked name fills the field, whose own lookup must end too: a waiting one would outlive the test
		waitUntil(() -> count(list(friends)) == 1 && count(activities) == 2 && searchView.getSuggestionsAdapter().getCursor() != shown);
		assertEquals("Rome", activity.getTitle());
		// After the pick, the friends page holds the new city's single result.
		assertEquals("Sara", ((Person) list(friends).getAdapter().getItem(0)).getName());
	}

	@Test
	@Config(shadows = NamedPlaces.class)
	public void movingTheMapSearchesAroundItsCentre() {
		final SearchActivity activity = open("Cagliari");
		final Fragment friends = page(activity, 1);
		final ListView activities = list(page(activity, 0));
		waitUntil(() -> count(list(friends)) == 2);

		// a finger drags the map to Trastevere and lets go; the map settles
		View mapView = friends.getChildFragmentManager().findFragmentByTag(SearchMapAbsFragment.TAG).getView();
		// The down and up events bracket the camera move, so the fragment sees the move as a
		// finger drag rather than a programmatic one.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		map(friends).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.89, 12.47), 13));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the clock one second so that work delayed after the map settles can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> count(list(friends)) == 1 && count(activities) == 2
				&& "Near 41.89, 12.47".equals(String.valueOf(activity.getTitle())));
		// The first activity row after the move must be a4, from the search around the new centre.
		assertEquals("a4", ((PersonActivity) activities.getAdapter().getItem(0)).getId());
		// the new result is added to the markers already there
		assertEquals(3, map(friends).getMarkers().size());

		// "search here" searches the same centre again and clears the old markers
		shadowOf(activity).clickMenuItem(R.id.action_geo_search);
		// A count of exactly one shows the older markers were removed, not kept alongside the new
		// one.
		waitUntil(() -> map(friends).getMarkers().size() == 1);
		assertEquals(Arrays.asList("Sara"), titles(map(friends).getMarkers()));

		// a drag back to Cagliari that a parent takes over ends in a cancel: the map settles and searches all the same
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		map(friends).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.22, 9.12), 13));
		// ACTION_CANCEL must end the drag just as ACTION_UP does, or the second search would never
		// start.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> count(list(friends)) == 2 && "Near 39.22, 9.12".equals(String.valueOf(activity.getTitle())));
	}

	@Test
	@Config(shadows = NamedPlaces.class)
	public void noCitySearchesAroundTheUser() {
		// The user is built from the server's JSON, so the place it stores is what the search
		// centres on when there is no fix.
		signIn(ParseDataUtil.getPersonFromJson(server.user("anna@example.com")));
		// An empty city makes the screen search around a point rather than a city name.
		final SearchActivity activity = open("");
		final Fragment friends = page(activity, 1);
		final ListView activities = list(page(activity, 0));
		// no location fix: the signed-in user's place in Rome
		waitUntil(() -> count(list(friends)) == 1 && count(activities) == 2
				&& "Near 41.90, 12.50".equals(String.valueOf(activity.getTitle())));
		assertEquals(Arrays.asList("Sara"), titles(map(friends).getMarkers()));
	}

	@Test
	public void tappedResultIsCentredAndLongPressOpensMeetingPage() {
		signIn(ParseDataUtil.getPersonFromJson(server.user("mario@example.com")));
		SearchActivity activity = open("Cagliari");
		final Fragment friends = page(activity, 1);
		final ListView list = list(friends);
		// Also waits for two child views, since the clicks below need laid-out rows.
		waitUntil(() -> count(list) == 2 && list.getChildCount() == 2);
		GoogleMap map = map(friends);

		// The click passes the row view, position 1 and id 1, as a real tap on the second row
		// would.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertCentredOn(map, 39.2185, 9.1145);
		Marker giulia = null;
		// Picks the marker by title among the displayed markers, so the click goes to one the map
		// actually shows.
		for (Marker marker : map.getDisplayedMarkers()) {
			if ("Giulia".equals(marker.getTitle())) {
				giulia = marker;
			}
		}
		map.performMarkerClick(giulia);
		assertCentredOn(map, 39.2238, 9.1217);

		// A long press on row 0 opens a dialog titled with the person's full name. Its first item
		// opens a meeting page with that person as insider and the signed-in user u1 as guest.
		list.getChildAt(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Giulia Serra", shadowOf(dialog).getTitle());
		assertEquals("Open meeting page", shadowOf(dialog).getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		MeetingPageActivity page = follow(activity);
		MeetingPage meetingPage = (MeetingPage) page.getIntent().getSerializableExtra("MeetingPage");
		assertEquals("u2", meetingPage.getInsider().getId());
		assertEquals("u1", meetingPage.getGuest().getId());
	}

	@Test
	public void noResultShowsEmptyMessageAndCityChooser() {
		SearchActivity activity = open("Milan");
		final Fragment friends = page(activity, 1);
		// Waits for both the empty list and the chooser dialog, since they may appear in either
		// order.
		waitUntil(() -> count(list(friends)) == 0 && ShadowAlertDialog.getLatestAlertDialog() != null);
		// the map has not moved yet: the user is asked to zoom in
		assertEquals(activity.getString(R.string.no_local_friends_zoom_increase), text(friends, R.id.numLocalFriends));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No local friends in Milan. Try one of these cities:", shadowOf(chooser).getTitle());
		// The chooser must offer exactly the cities array, in the same order.
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.cities)), Arrays.asList(shadowOf(chooser).getItems()));
	}

	@Test
	public void serverDownShowsErrorAndEmptyResults() {
		// Points the server property at a local port where nothing answers, before the screen
		// starts, so its requests fail.
		System.setProperty("welvelin.server", "http://127.0.0.1:1/");
		SearchActivity activity = open("Cagliari");
		final Fragment friends = page(activity, 1);
		// A count of zero rather than -1 shows that both pages got empty adapters after the
		// failure, not no adapter at all.
		waitUntil(() -> count(list(friends)) == 0 && count(list(page(activity, 0))) == 0);
		assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, map(friends).getMarkers().size());
	}

	@Test
	public void activityMapHostedInAScreenShowsActivitiesOnMapAndList() {
		signIn(ParseDataUtil.getPersonFromJson(server.user("mario@example.com")));
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The fragment is hosted in a plain BaseActivity through replaceMainFragment, outside
		// SearchActivity and its sliding pages.
		final Fragment fragment = SearchActivityMapFragment.newInstance("Cagliari", null);
		host.replaceMainFragment(fragment, "map");
		waitUntil(() -> fragment.getView() != null && count(list(fragment)) == 3 && list(fragment).getChildCount() > 0);
		assertEquals("3 activities", text(fragment, R.id.numLocalFriends));
		assertEquals(3, map(fragment).getMarkers().size());
		// Each marker carries its PersonActivity as data, which is what links a marker back to its
		// row.
		assertTrue(map(fragment).getMarkers().get(0).getData() instanceof PersonActivity);

		// a first tap opens the row, a second one the meeting page of that activity
		ListView rows = list(fragment);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		MeetingPageActivity page = follow(host);
		PersonActivity chosen = (PersonActivity) page.getIntent().getSerializableExtra("SelectedActivity");
		// The meeting page must receive the activity of the tapped row, compared by id.
		assertEquals(((PersonActivity) rows.getAdapter().getItem(0)).getId(), chosen.getId());
	}

	/** The screen as the home search tab or a city row opens it, in front with the focus. */
	private static SearchActivity open(String city) {
		// Gives the window focus after setup, as a device does once the screen is in front.
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SearchCity", city))
				.setup().windowFocusChanged(true).get();
	}

	private static Fragment page(SearchActivity activity, int index) {
		// The pages are the child fragments of the fragment tagged SearchSlidingFragment: index 0
		// holds the activities, index 1 the local friends.
		return activity.getSupportFragmentManager().findFragmentByTag("SearchSlidingFragment").getChildFragmentManager().getFragments().get(index);
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listView);
	}

	private static int count(ListView list) {
		// Returns -1 while no adapter is set, so a wait for 0 only passes once an empty result has
		// actually been set.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static GoogleMap map(Fragment fragment) {
		// getExtendedMap gives the extensions map, whose markers keep their titles and data for
		// the assertions.
		return ((TouchableSupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag(SearchMapAbsFragment.TAG)).getExtendedMap();
	}

	private static List<String> titles(List<Marker> markers) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : markers) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	private static List<String> suggestions(SearchView searchView) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < searchView.getSuggestionsAdapter().getCount(); i++) {
			// The cast requires the search view's suggestions adapter to be a
			// SearchCitySuggestionsAdapter, which supplies the city name for each row.
			names.add(((SearchCitySuggestionsAdapter) searchView.getSuggestionsAdapter()).getCityName(i));
		}
		return names;
	}

	/** The camera looks at the point from a little north, so its info window fits, at zoom 15. */
	private static void assertCentredOn(GoogleMap map, double lat, double lng) {
		// The target must lie 50 / 2^15 degrees, about 0.0015, north of the point. For 39.2185
		// that is about 39.2200. Longitude must match within 1e-6 and the zoom must be exactly 15.
		assertEquals(lat + 50 / Math.pow(2, 15), map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(lng, map.getCameraPosition().target.longitude, 1e-6);
		assertEquals(15, map.getCameraPosition().zoom, 0);
	}
}
