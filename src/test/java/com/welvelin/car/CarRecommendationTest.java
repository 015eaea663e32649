/*
 * Runs the in-car flow end to end under Robolectric: data collection opened from the drawer and
 * fed simulated sensor events, a GPS fix and a wifi scan, the packets the shared test server
 * receives, then the recommendations screen the collection opens. Every test starts signed in with
 * an accelerometer, a gyroscope and a fix registered. The welvelin.car.acr system property steers
 * where packets go, sometimes to a port where nothing listens, to force a failure. Two kinds of
 * waiting mix: idleFor moves the simulated clock so timed sends and timeouts fire, while aSecond
 * spends real time so network answers arrive without moving that clock.
 */
package com.welvelin.car;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.welvelin.AppTestBase;
import com.welvelin.MainActivity;
import com.welvelin.MeetingPageActivity;
import com.welvelin.R;
import com.welvelin.car.connectivity.DaoUtil;
import com.welvelin.car.models.ReccomendResponse;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car data collection from the drawer, then the recommendations. */
public class CarRecommendationTest extends AppTestBase {

	/**
	 * The sensors are created and registered before each test so the collection screen finds both
	 * types; events sent later reach whatever listeners it registered.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private Sensor gyroscope;

	@Before
	public void device() {
		// Signs in with the user the server's login returns.
		signIn(login("mario@example.com", "mario123"));
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(accelerometer);
		sensors.addSensor(gyroscope);
		moveTo(39.2037, 9.1637); // the Poetto, Cagliari
	}

	private void moveTo(double lat, double lon) {
		// The shadow location manager keeps this as the GPS provider's last known fix and passes
		// it to registered listeners.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private void deviceId(String id) {
		// Sets the value the app reads as the device id; the server files packets under it, and
		// null leaves the device without one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** The main screen's drawer row: the data collection screen, shown. */
	private ActivityController<CarCollecDataActivity> openFromDrawer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.getNavigationDrawerFragment().getView();
		// Row 2 starts the collection screen; its intent is taken from the main activity's started
		// queue and used to build that screen.
		shadowOf(drawer).performItemClick(2);
		return Robolectric.buildActivity(CarCollecDataActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** The packets wait this long: the first, and a retry after an error. */
	private static void sendingInterval() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
	}

	/** Points the recognition server's setting at a port where no server answers. */
	private static void acrServerDown() {
		// Starting a server and stopping it at once leaves a URL on which nothing listens.
		AppServer down = AppServer.start();
		down.stop();
		System.setProperty("welvelin.car.acr", down.url());
	}

	/** Runs the main looper for a second of real time: answers come back, the clock stands still. */
	private static void aSecond() throws InterruptedException {
		long end = System.currentTimeMillis() + 1000;
		// About fifty passes; the short sleeps give background threads time to post their
		// callbacks to the main looper.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The recommendations screen the collection opens on its first packet sent. */
	private CarRecommendationActivity recommendations() {
		CarCollecDataActivity collect = openFromDrawer().get();
		// One interval sends the first packet; the screen finishes once that send succeeds, and
		// follow returns the recommendations screen it started.
		sendingInterval();
		waitUntil(() -> collect.isFinishing());
		return follow(collect);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	/** The ids of the activities the list shows, once it shows. */
	private static List<String> shown(Activity screen) {
		// Polls until the list is visible and has an adapter, then reads each item as a
		// PersonActivity in display order.
		waitUntil(() -> list(screen).getVisibility() == View.VISIBLE && list(screen).getAdapter() != null);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++)
			ids.add(((PersonActivity) list(screen).getAdapter().getItem(i)).getId());
		return ids;
	}

	@Test
	public void samplesGatherAndReachTheAcrServer() throws Exception {
		// The server is unreachable when the first interval elapses and reachable again before the
		// samples arrive, so the retry is the first packet it stores.
		acrServerDown();
		deviceId("device-1");

		CarCollecDataActivity collect = openFromDrawer().get(); // with the last fix, at the Poetto
		sendingInterval(); // the first packet meets a failing server
		System.setProperty("welvelin.car.acr", server.url());
		// Three accelerometer samples with z of 9.8, 12.5 and 7.1, then one gyroscope sample; the
		// packet keeps them in order, so index 1 holds 12.5.
		for (float z : new float[] {9.8f, 12.5f, 7.1f}) // a walker's steps
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.1f, 0.2f, z}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {0.01f, 0.02f, 0.03f}).build());
		// The SSID is given quoted, as the platform reports it, and the packet carries it without
		// the quotes.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
				new WifiScanResultBuilder().setSsid("\"Poetto-Free\"").setBssid("00:11:22:33:44:55").build()));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		aSecond(); // the failure comes back; the retry waits its interval
		assertTrue(server.packets("device-1").isEmpty());

		sendingInterval();
		// A second interval fires the retry, and the poll waits for it to reach the server.
		waitUntil(() -> !server.packets("device-1").isEmpty());
		JSONObject packet = server.packets("device-1").get(0);
		assertEquals(3, packet.optJSONArray("acceleration").length());
		assertEquals(12.5, packet.optJSONArray("acceleration").optJSONObject(1).optDouble("z"), 0.001);
		assertEquals(0.03, packet.optJSONArray("gyroscope").optJSONObject(0).optDouble("z"), 0.001);
		// the fix that the failed packet carried is sent again
		assertEquals(39.2037, packet.optJSONArray("location").optJSONObject(0).optDouble("lat"), 0.0001);
		assertEquals("Poetto-Free", packet.optJSONArray("wifi").optJSONObject(0).optString("ssid"));
		// The recognised activity is asked for directly: the samples sent are recognised as
		// walking, and the screen then finishes into the recommendations.
		CarServersTest.Reply<ReccomendResponse> recognised = new CarServersTest.Reply<ReccomendResponse>();
		DaoUtil.getReccomendedActivities("device-1", 39.2175, 9.1128, recognised);
		assertEquals("walking", recognised.await().value.getActivity());
		waitUntil(() -> collect.isFinishing());
		assertEquals(CarRecommendationActivity.class, follow(collect).getClass());
	}

	@Test
	public void leavingTheCollectionStopsItsSends() throws Exception {
		acrServerDown();
		deviceId("device-1");
		ActivityController<CarCollecDataActivity> collect = openFromDrawer();
		sendingInterval(); // the first packet meets a failing server
		// The controller drives the screen through pause, stop and destroy while the retry is
		// pending.
		collect.pause().stop().destroy(); // Back, before the server is up again
		System.setProperty("welvelin.car.acr", server.url());
		// Three retry intervals, each after a real second for answers, then a final second: any
		// send still scheduled would have reached the server that now works.
		for (int i = 0; i < 3; i++) {
			aSecond();
			sendingInterval();
		}
		aSecond();
		assertTrue(server.packets("device-1").isEmpty());
	}

	@Test
	public void noAnswerIn15SecondsClosesTheScreen() {
		// No device id is set here, and the unreachable server never answers.
		acrServerDown();
		CarCollecDataActivity collect = openFromDrawer().get();
		// The screen gives up after 15 simulated seconds: still open at 14, and at 15 it shows the
		// toast, finishes and starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(collect.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("No activities found", ShadowToast.getTextOfLatestToast());
		assertTrue(collect.isFinishing());
		assertNull(follow(collect));
	}

	@Test
	public void recommendedActivitiesShowAndRefresh() throws Exception {
		deviceId("device-1");
		CarRecommendationActivity screen = recommendations();
		// The server's recommended order, which differs from the a1 to a5 order shown when there
		// is no recommendation.
		assertEquals(Arrays.asList("a2", "a3", "a1", "a4", "a5"), shown(screen));

		// Tapping the first row opens the meeting page screen with that activity as
		// SelectedActivity.
		shadowOf(list(screen)).performItemClick(0);
		Activity page = follow(screen);
		assertEquals(MeetingPageActivity.class, page.getClass());
		assertEquals("a2", ((PersonActivity) page.getIntent().getSerializableExtra("SelectedActivity")).getId());

		moveTo(41.8897, 12.4694); // Rome
		// SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
		// on it does what a pull-down gesture would trigger.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container))).onRefresh();
		// After the move, the refreshed list leads with a4.
		waitUntil(() -> shown(screen).get(0).equals("a4"));
	}

	@Test
	public void withoutRecommendationTheFiveNearestShow() {
		// Without a device id there is no recommendation, and the five nearest activities show, a1
		// to a5.
		deviceId(null);
		assertEquals(Arrays.asList("a1", "a2", "a3", "a4", "a5"), shown(recommendations()));

		// A device the recommend server has no packets of: the collection went to another ACR server
		AppServer otherAcr = AppServer.start();
		System.setProperty("welvelin.car.acr", otherAcr.url());
		deviceId("device-2");
		try {
			assertEquals(Arrays.asList("a1", "a2", "a3", "a4", "a5"), shown(recommendations()));
		} finally {
			otherAcr.stop();
		}
	}
}
