/*
 * Exercises DaoUtil's search and lookup calls. Each test hands a Reply to an asynchronous call and
 * waits in get(), which turns an error reply into a failed assertion, and then checks the count,
 * order and fields of the result. The expected values are fixed data the calls return under
 * AppTestBase, and several tests agree with one another, such as Cagliari's friend and activity
 * counts. The one synchronous call, searchCitiesSync, runs on a worker thread while the test
 * thread waits.
 */
package com.welvelin.connectivity;

import com.welvelin.AppTestBase;
import com.welvelin.models.City;
import com.welvelin.models.Event;
import com.welvelin.models.GooglePlace;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** Searches of local friends, activities, cities and places; a user's activities, an activity by key, the home feed. */
public class SearchTest extends AppTestBase {

	@Test
	public void localFriendsByCity() {
		Reply<Person[]> reply = new Reply<Person[]>();
		// The city is passed in lower case while the rest of the data spells it Cagliari, so these
		// assertions expect the lookup to match regardless of case.
		DaoUtil.searchLocalFriends("cagliari", reply);
		Person[] found = reply.get();
		assertEquals(2, found.length);
		assertEquals("u2", found[0].getId());
		assertEquals("u3", found[1].getId());
	}

	@Test
	public void localFriendsByCoordinates() {
		Reply<Person[]> reply = new Reply<Person[]>();
		DaoUtil.searchLocalFriends(41.89, 12.47, reply); // Trastevere
		Person[] found = reply.get();
		assertEquals(1, found.length);
		assertEquals("Sara", found[0].getName());
	}

	@Test
	public void activitiesByCity() {
		Reply<ArrayList<PersonActivity>> reply = new Reply<ArrayList<PersonActivity>>();
		DaoUtil.searchActivities("Rome", reply);
		ArrayList<PersonActivity> found = reply.get();
		assertEquals(2, found.size());
		// Only the second item's type is pinned, so the test also fixes the order: the event is
		// expected after the other activity.
		assertEquals(PersonActivity.ActivityType.EVENT, found.get(1).getActivityType());
	}

	@Test
	public void activitiesByCoordinatesNearestFirst() {
		Reply<ArrayList<PersonActivity>> reply = new Reply<ArrayList<PersonActivity>>();
		DaoUtil.searchActivities(39.2040, 9.1630, reply); // Poetto
		ArrayList<PersonActivity> found = reply.get();
		assertEquals(3, found.size());
		// a2 is the activity that activityByKey fetches under the key poetto-sunset, so it is
		// expected to be the one nearest this point.
		assertEquals("a2", found.get(0).getId());
	}

	@Test
	public void nearestActivities() {
		Reply<ArrayList<PersonActivity>> reply = new Reply<ArrayList<PersonActivity>>();
		DaoUtil.nearestActivitiesByGeo(45.46, 9.19, reply); // Milan: none near, all by distance
		ArrayList<PersonActivity> found = reply.get();
		assertEquals(5, found.size());
		// Rome lies nearer to Milan than Cagliari does, so a distance sort puts it first and
		// Cagliari fifth, which is also the last of the five.
		assertEquals("Rome", found.get(0).getCity());
		assertEquals("Cagliari", found.get(4).getCity());
	}

	@Test
	public void cities() {
		Reply<City[]> reply = new Reply<City[]>();
		DaoUtil.searchCities("ca", reply);
		City[] found = reply.get();
		assertEquals(1, found.length);
		assertEquals("Cagliari", found[0].getName());
		// These counts agree with the two friends that localFriendsByCity finds and the three
		// activities found near Poetto.
		assertEquals(2, found[0].getNumLocalFriends());
		assertEquals(3, found[0].getNumActivities());
	}

	@Test
	public void citiesSync() throws Exception {
		final AtomicReference<City[]> found = new AtomicReference<City[]>();
		// searchCitiesSync returns its result directly instead of through a listener, so it is
		// called on its own thread while the test thread waits in waitUntil. The AtomicReference
		// carries the result across threads, and a null result would keep the wait's condition
		// false.
		Thread caller = new Thread(new Runnable() {
			@Override
			public void run() {
				found.set(DaoUtil.searchCitiesSync("mi"));
			}
		});
		caller.start();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.get() != null;
			}
		});
		assertEquals("Milan", found.get()[0].getName());
	}

	@Test
	public void userActivities() {
		Person sara = new Person();
		// Only the id is set, and the assertions expect the call to find u4's activities from the
		// id alone.
		sara.setId("u4");
		Reply<ArrayList<PersonActivity>> reply = new Reply<ArrayList<PersonActivity>>();
		DaoUtil.getUserActivities(sara, reply);
		assertEquals(2, reply.get().size());
		// reply.value is the same list that get() returned on the line above.
		assertEquals("Sara", reply.value.get(0).getNameUser());
	}

	@Test
	public void placesAutocomplete() {
		Reply<ArrayList<GooglePlace>> reply = new Reply<ArrayList<GooglePlace>>();
		DaoUtil.getGooglePlacesAutocomplete("piazza", reply);
		ArrayList<GooglePlace> found = reply.get();
		assertEquals(3, found.size());
		assertEquals("Piazza Yenne, Cagliari, Italy", found.get(0).getName());
	}

	@Test
	public void activityByKey() {
		Reply<PersonActivity> reply = new Reply<PersonActivity>();
		DaoUtil.getPersonActivity("poetto-sunset", reply);
		PersonActivity activity = reply.get();
		assertEquals("a2", activity.getId());
		// A delta of 0 demands an exact double, which holds because 1.5 is exact in binary.
		assertEquals(1.5, activity.getHours(), 0);
		assertEquals("u2", activity.getUsernameId());
	}

	@Test
	public void homeFeedNearRome() {
		Reply<ArrayList<HomeFeedItem>> reply = new Reply<ArrayList<HomeFeedItem>>();
		DaoUtil.getHomeFeed(41.9, 12.5, reply);
		ArrayList<HomeFeedItem> items = reply.get();
		assertEquals(4, items.size());
		// getObject returns Object and each cast follows the item's position, so a change in feed
		// order fails with a ClassCastException rather than an assertion.
		assertEquals(HomeFeedItem.Type.EVENT, items.get(0).getType());
		assertEquals(2, ((Event) items.get(0).getObject()).getActivities().size());
		assertEquals("Rome", ((City) items.get(1).getObject()).getName());
		assertEquals("u4", ((Person) items.get(2).getObject()).getId());
		assertEquals(HomeFeedItem.Type.LINK, items.get(3).getType());
	}
}
