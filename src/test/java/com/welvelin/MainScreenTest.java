/*
 * Robolectric tests that drive the main screen as a user would and check the Intents it starts.
 * Each test signs in a user from AppTestBase and builds MainActivity with openMain. The helpers
 * then find a home tab's ListView through the HomeFragment's pager adapter, wait for its rows to
 * load, and tap a row with tap, which returns the Intent that the tap started. The tests cover the
 * drawer and tab switching, the home feed with and without a location fix, and the history tab,
 * whose rows are read back as visible texts.
 */
package com.welvelin;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvelin.adapters.HomeFeedItemListAdapter;
import com.welvelin.car.CarCollecDataActivity;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.connectivity.Reply;
import com.welvelin.fragments.HomeFragment;
import com.welvelin.models.Event;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer and tabs, the home feed and the history. */
public class MainScreenTest extends AppTestBase {

	static MainActivity openMain() {
		// setup() takes the activity through create, start and resume, so its layout and fragments
		// exist before any view is looked up.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The list of the home tab at this position. */
	static ListView tabList(MainActivity main, int tab) {
		// getItem(tab) returns the page fragment at that pager position, and its view is read
		// directly, so it must already exist or the call throws a NullPointerException. The
		// history test selects its tab before calling this.
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
		return (ListView) home.getAdapter().getItem(tab).getView().findViewById(R.id.listView);
	}

	static ListView loaded(final ListView list) {
		// The feed and history lists are filled asynchronously, so callers wait for an adapter
		// with at least one row before counting or tapping; the same list is returned so the call
		// can wrap tabList.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps a row as the user does and gives the screen it started. */
	static Intent tap(MainActivity main, ListView list, int row) {
		// getView with a null convertView builds a fresh row to pass as the clicked view, and the
		// row index serves as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// getNextStartedActivity removes the Intent from the shadow's queue, so each tap reads
		// only the screen started by that tap, and null comes back if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	static List<HomeFeedItem.Type> types(ListView list) {
		List<HomeFeedItem.Type> types = new ArrayList<HomeFeedItem.Type>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Assumes every adapter item is a HomeFeedItem. The list's toString gives the "[A, B]"
			// form that the tests compare against.
			types.add(((HomeFeedItem) list.getAdapter().getItem(i)).getType());
		}
		return types;
	}

	@Test
	public void drawerRowsOpenTheirScreensAndTabsSwitch() {
		signIn(user("u1"));
		MainActivity main = openMain();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		ListView rows = (ListView) main.getNavigationDrawerFragment().getView();
		// The order must match the drawer rows. The count check just below fails if a row is added
		// without a screen here.
		Class<?>[] screens = {PersonInfoActivity.class, DiscoveryMoreActivity.class, CarCollecDataActivity.class, AboutActivity.class};
		assertEquals(screens.length, rows.getAdapter().getCount());
		for (int row = 0; row < screens.length; row++) {
			// Tapping a row closes the drawer, as the next assertions check, so the menu button
			// reopens it at the start of every round.
			main.findViewById(R.id.menuButton).performClick();
			assertTrue(drawer.isDrawerOpen(GravityCompat.START));
			Intent next = tap(main, rows, row);
			assertEquals(screens[row].getName(), next.getComponent().getClassName());
			assertFalse(drawer.isDrawerOpen(GravityCompat.START));
			if (row == 0) {
				// The first drawer row passes the signed-in Person under "Person", here the user
				// "u1".
				assertEquals("u1", ((Person) next.getSerializableExtra("Person")).getId());
			}
		}

		TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(3, tabs.getTabCount());
		tabs.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		EditText city = (EditText) main.findViewById(R.id.cityField);
		// Selecting the second tab moves focus to its city field, and its search button passes the
		// typed city as "SearchCity".
		assertTrue(city.hasFocus());
		city.setText("Rome");
		main.findViewById(R.id.searchButton).performClick();
		assertEquals("Rome", shadowOf(main).getNextStartedActivity().getStringExtra("SearchCity"));
		tabs.getTabAt(2).select();
		assertEquals(2, pager.getCurrentItem());
		tabs.getTabAt(0).select();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void homeFeedShowsItemsNearTheUserAndTapsOpenThem() {
		// Anna lives in Rome; without a location fix the feed is the one around her stored place
		signIn(user("u5"));
		MainActivity main = openMain();
		ListView feed = loaded(tabList(main, 0));
		// With no location fix the feed comes in this type order, which the taps below rely on:
		// row 0 is the event, 1 the city, 2 the local friend, 3 the link.
		assertEquals("[EVENT, CITY, LF, LINK]", types(feed).toString());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			List<String> row = visibleTexts(feed.getAdapter().getView(i, null, feed));
			assertFalse(row.isEmpty());
			texts.addAll(row);
		}
		assertTrue(texts.containsAll(Arrays.asList("Roman summer", "Rome", "Sara Bianchi", "How it works")));
		// an item the app cannot read, with no type, still gets a row
		((HomeFeedItemListAdapter) feed.getAdapter()).add(new HomeFeedItem());
		// The added item takes position 4, after the four loaded rows.
		assertNotNull(feed.getAdapter().getView(4, null, feed));

		assertEquals("Roman summer", ((Event) tap(main, feed, 0).getSerializableExtra("Event")).getTitle());
		assertEquals("Rome", tap(main, feed, 1).getStringExtra("SearchCity"));
		Intent page = tap(main, feed, 2);
		assertEquals("u4", ((MeetingPage) page.getSerializableExtra("MeetingPage")).getInsider().getId());
		Intent web = tap(main, feed, 3);
		assertEquals(ShowHtmlPageActivity.class.getName(), web.getComponent().getClassName());
		// The LINK row opens ShowHtmlPageActivity with a url built from the test server's base url
		// plus the page path.
		assertEquals(server.url() + "pages/how-it-works", web.getStringExtra("url"));

		// With a location fix in Cagliari the feed follows the device
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.2175);
		here.setLongitude(9.1128);
		// simulateLocation gives the GPS provider a fix. A new MainActivity is built afterwards so
		// the feed is requested again with that fix.
		shadowOf(locations).simulateLocation(here);
		main = openMain();
		feed = loaded(tabList(main, 0));
		assertEquals("[CITY, LF, ACTIVITY, LINK]", types(feed).toString());
		// In this feed the ACTIVITY row is at position 2, and it passes the chosen PersonActivity
		// under "SelectedActivity".
		PersonActivity sunset = (PersonActivity) tap(main, feed, 2).getSerializableExtra("SelectedActivity");
		assertEquals("a2", sunset.getId());
	}

	@Test
	public void historyGroupsPagesAsGuestAndAsLocalFriend() {
		Person giulia = signIn(user("u2"));
		Reply<MeetingPage> created = new Reply<MeetingPage>();
		// Creates a page with "u2" as guest and "u4" as local friend through DaoUtil, so the
		// history has a row that this test made; created.get() returns that page.
		DaoUtil.createMeetingPage(giulia, user("u4"), created);
		String asGuest = created.get().getId();

		MainActivity main = openMain();
		((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
		ListView history = loaded(tabList(main, 2));
		assertEquals(3, history.getAdapter().getCount());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			View row = history.getAdapter().getView(i, null, history);
			// Only the first two texts of each row are compared. The grouped rows begin with their
			// role label, and the last row begins with a name and a number in brackets.
			rows.add(visibleTexts(row).subList(0, 2).toString());
		}
		assertEquals("[[As guest, Sara Bianchi], [As local friend, Mario Rossi], [Anna Verdi, (25)]]", rows.toString());
		// The first history row is the page created above, so tapping it passes that page's id
		// back.
		assertEquals(asGuest, ((MeetingPage) tap(main, history, 0).getSerializableExtra("MeetingPage")).getId());
	}
}
