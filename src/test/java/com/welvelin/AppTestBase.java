/*
 * Gives every test a freshly started server that the app's settings point to, and stops it after
 * each test. It also offers helpers that drive the app the way a user would. waitUntil is how
 * tests wait for network answers, since these arrive through the main looper, which runs only when
 * idled. login and user fetch users through the app's own DAO calls and signIn stores one as the
 * signed-in user. follow and visibleTexts move between screens and read what they show.
 */
package com.welvelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelin.connectivity.DaoUtil;
import com.welvelin.connectivity.Reply;
import com.welvelin.models.Person;
import com.welvelin.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs the app under Robolectric against a fresh server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppServer server;

	@Before
	public void startServer() {
		server = AppServer.start();
		// Runs before each test body, so requests made during the test reach this server.
		server.pointSettingsHere();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where Volley hands its answers, until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) {
		// The deadline is 10 s from the first call. Each round idles the looper, checks the
		// condition and sleeps 20 ms, so a condition that is already true returns after one idle.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which is not an Exception, so it passes the
					// catch below unwrapped.
					fail("condition not reached in 10 s");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception thrown by the condition itself, or an interrupted sleep, ends the test
			// as an assertion failure.
			throw new AssertionError(e);
		}
	}

	/** How many of the app's server requests have not yet handed their answer to the app. */
	public static int pendingRequests() {
		// The set is private to Volley's queue, so it is read by reflection.
		Set<?> current = ReflectionHelpers.getField(WelveLinApplication.getInstance().getRequestQueue(), "mCurrentRequests");
		// Locked because Volley's queue adds to and removes from this set under the same monitor
		// on other threads.
		synchronized (current) {
			return current.size();
		}
	}

	/** Stores a user of the stand-in's seed as the signed-in user, as a login does. */
	protected Person signIn(Person user) {
		// Writes straight into the settings without any server call, so the user passed in should
		// be one the server knows, as user and login return.
		new AppSettings(RuntimeEnvironment.getApplication()).setCurrentUser(user);
		return user;
	}

	/** The user of the stand-in's seed with this e-mail and password, as the server's login answers it. */
	protected static Person login(String email, String password) {
		Reply<Person> reply = new Reply<Person>();
		DaoUtil.gmrLogin(email, password, reply);
		return reply.get();
	}

	/** The user with this id, as the server's profile answers it. */
	protected static Person user(String id) {
		Reply<Person> reply = new Reply<Person>();
		DaoUtil.getUserProfile(id, reply);
		return reply.get();
	}

	/** The activity that the given one started last, built and shown, or null when it started none. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A follow(Activity from) {
		// Robolectric removes the intent it hands back, so each started activity is followed at
		// most once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
			// setup runs create, start, resume and visible, so the new screen is laid out when it
			// is returned.
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped, and a view that is both a TextView and a ViewGroup gives its
		// own text before its children's.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(visibleTexts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
