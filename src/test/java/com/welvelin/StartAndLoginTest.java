/*
 * Exercises the entry screens under Robolectric: the splash's timed hand-off and its deep links,
 * the tutorial pager, and the login, lost-password, registration and Facebook flows in their
 * dialogs. Small helpers find a view by its exact text, press it and take the newest alert dialog,
 * type into that dialog's fields, then press its positive button and run the main looper so posted
 * work completes before assertions. Outcomes are read from the latest toast, the user stored in
 * AppSettings, the next started activity and the shared test server's records. Where the app waits
 * on the server, waitUntil polls a condition instead of idling for a fixed time.
 */
package com.welvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, its links, the tutorial, login, lost password, registration, Facebook. */
public class StartAndLoginTest extends AppTestBase {

	/**
	 * Advances the main looper's simulated clock by ms and runs every task that falls due; idle(0)
	 * runs only what is already due, such as work posted by a click.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Takes the next intent the activity started off Robolectric's queue, so a second call returns
	 * the one after it; null means nothing more was started.
	 */
	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Reads the user the app persisted in its settings; null when no one is signed in.
	 */
	static Person storedUser() {
		return new AppSettings(RuntimeEnvironment.getApplication()).getCurrentUser();
	}

	/** The view under root showing this text. */
	static View withText(View root, String text) {
		// Depth-first in child order: the first TextView, subclasses such as buttons included,
		// whose whole text matches exactly is returned, and null comes back when none does.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static LoginTutorialActivity loginScreen() {
		return Robolectric.buildActivity(LoginTutorialActivity.class).setup().get();
	}

	/**
	 * Clicks the view showing the given string resource and returns the newest dialog Robolectric
	 * has recorded, which is the one the click opened only if the click opened one.
	 */
	static AlertDialog press(Activity activity, int buttonText) {
		withText(activity.getWindow().getDecorView(), activity.getString(buttonText)).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The id must name an EditText inside the dialog, otherwise the cast fails.
	 */
	static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * The tests type into the same dialog again after this, so they rely on the app keeping it
	 * shown when it rejects the input.
	 */
	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** The app opened by a link, as the system picks it from the manifest. */
	static SplashActivity splash(String link) {
		// resolveActivity applies the manifest's intent filters, so the assertion proves the
		// system would route this link to the splash before the activity is built with it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	@Test
	public void splashOpensLoginAfterItsDelayOrMainForStoredUser() {
		// The hand-off delay lies between 1400 and 1500 ms of simulated time: nothing has started
		// at 1400, and the login tutorial has at 1500.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1400);
		assertNull(started(splash));
		idle(100);
		assertEquals(LoginTutorialActivity.class.getName(), started(splash));

		// With a stored user the same delay leads to the main screen instead.
		signIn(user("u1"));
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1500);
		assertEquals(MainActivity.class.getName(), started(splash));
	}

	@Test
	public void splashOpensLinkedPages() {
		signIn(user("u1"));
		// Meeting page links start their screen during setup, with no idling; the page id comes
		// from the path or from the key parameter, and Section is ACTIVITIES unless the section
		// parameter names another.
		Intent next = shadowOf(splash("welvelin://meetingpage/mp1")).getNextStartedActivity();
		assertEquals("mp1", ((MeetingPage) next.getSerializableExtra("MeetingPage")).getId());
		assertEquals("ACTIVITIES", next.getStringExtra("Section"));

		next = shadowOf(splash("https://www.app-host.example/it/meetingpage?key=mp3&section=MESSAGES")).getNextStartedActivity();
		assertEquals("mp3", ((MeetingPage) next.getSerializableExtra("MeetingPage")).getId());
		assertEquals("MESSAGES", next.getStringExtra("Section"));

		// Activity and user links need data from the server first, so the test polls until the
		// splash finishes before reading what it started; the page built for a1 carries its
		// insider u2.
		final SplashActivity activityLink = splash("welvelin://activity/a1");
		waitUntil(() -> activityLink.isFinishing());
		next = shadowOf(activityLink).getNextStartedActivity();
		assertEquals("a1", ((PersonActivity) next.getSerializableExtra("SelectedActivity")).getId());
		assertEquals("u2", ((MeetingPage) next.getSerializableExtra("MeetingPage")).getInsider().getId());

		final SplashActivity userLink = splash("https://app-host.example/user/u4");
		waitUntil(() -> userLink.isFinishing());
		next = shadowOf(userLink).getNextStartedActivity();
		assertEquals("u4", ((Person) next.getSerializableExtra("Person")).getId());
		assertEquals(MeetingPageActivity.class.getName(), started(userLink));
	}

	@Test
	public void badLinkTakesTheDefaultRoute() {
		signIn(user("u1"));
		// A path the app does not handle starts nothing at once and falls back to the ordinary
		// timed route, which for a signed-in user is the main screen after 1500 ms.
		SplashActivity splash = splash("https://app-host.example/about");
		assertNull(started(splash));
		idle(1500);
		assertEquals(MainActivity.class.getName(), started(splash));
	}

	@Test
	public void tutorialDotsFollowTheSwipedPage() {
		LoginTutorialActivity login = loginScreen();
		ViewPager pager = (ViewPager) login.findViewById(R.id.view_pager);
		ImageView dots = (ImageView) login.findViewById(R.id.dots);
		// Five tutorial pages; the dots drawable's level follows the selected index, checked from
		// page 1 because page 0 is where the pager starts, and idle(0) lets the page change be
		// handled.
		assertEquals(5, pager.getAdapter().getCount());
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page);
			idle(0);
			assertEquals(page, dots.getDrawable().getLevel());
		}
		assertTrue(visibleTexts(pager).size() > 0);
	}

	@Test
	public void loginChecksItsFieldsAndOpensMainScreen() {
		LoginTutorialActivity login = loginScreen();
		// Checks run in a fixed order: empty fields first, then the email format, and only then
		// the server, whose wrong-password message is shown while nothing is stored.
		AlertDialog dialog = press(login, R.string.login);
		ok(dialog);
		assertEquals(login.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.email, "mario@");
		type(dialog, R.id.password, "mario123");
		ok(dialog);
		assertEquals(login.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.email, "mario@example.com");
		type(dialog, R.id.password, "wrong");
		ok(dialog);
		waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(storedUser());

		// The right password stores u1 and opens the main screen as the login screen finishes.
		type(dialog, R.id.password, "mario123");
		ok(dialog);
		waitUntil(() -> login.isFinishing());
		assertEquals("u1", storedUser().getId());
		assertEquals(MainActivity.class.getName(), started(login));
	}

	@Test
	public void lostPasswordSendsTheEmailAndCloses() {
		LoginTutorialActivity login = loginScreen();
		AlertDialog loginDialog = press(login, R.string.login);
		// The lost-password link closes the login dialog and opens its own.
		loginDialog.findViewById(R.id.lostPassword).performClick();
		assertFalse(loginDialog.isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An unknown address gets the login error and leaves the dialog open for another try; a
		// known one closes it and shows the sent message.
		type(dialog, R.id.email, "nobody@example.com");
		ok(dialog);
		waitUntil(() -> login.getString(R.string.error_login).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());

		type(dialog, R.id.email, "anna@example.com");
		ok(dialog);
		waitUntil(() -> !dialog.isShowing());
		assertEquals(login.getString(R.string.lost_password_email_sended), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationWithTheFormOpensMainScreen() throws Exception {
		LoginTutorialActivity login = loginScreen();
		AlertDialog dialog = press(login, R.string.register);
		type(dialog, R.id.name, "Elena");
		type(dialog, R.id.surname, "Neri");
		type(dialog, R.id.username, "elena.neri");
		type(dialog, R.id.email, "elena@example.com");
		type(dialog, R.id.password, "elena123");
		// The confirmation differs on purpose, so the mismatch check is reached once the other
		// checks pass.
		type(dialog, R.id.password_confirm, "elena124");
		dialog.findViewById(R.id.dob).performClick();
		idle(0);
		// The picker is a support fragment tagged datepicker; its month is zero-based, so month 2,
		// day 5 is shown as 05/03/1990.
		DatePickerDialog picker = (DatePickerDialog) login.getSupportFragmentManager().findFragmentByTag("datepicker");
		picker.onDayOfMonthSelected(1990, 2, 5);
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		assertEquals("05/03/1990", ((TextView) dialog.findViewById(R.id.dob)).getText().toString());
		// With every field filled but the terms box unticked the app still reports empty fields;
		// ticking it moves the check on to the password mismatch.
		ok(dialog);
		assertEquals(login.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		((CheckBox) dialog.findViewById(R.id.accept_tos)).setChecked(true);
		ok(dialog);
		assertEquals(login.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());

		type(dialog, R.id.password_confirm, "elena123");
		ok(dialog);
		waitUntil(() -> login.isFinishing());
		assertEquals("Elena", storedUser().getName());
		// The server keeps the typed username under usernameGMR for the new account.
		assertEquals("elena.neri", server.user("elena@example.com").getString("usernameGMR"));

		// the new user's profile, the drawer's first row, names her and gives the age of her birth date
		MainActivity main = follow(login);
		shadowOf((ListView) main.getNavigationDrawerFragment().getView()).performItemClick(0);
		PersonInfoActivity profile = follow(main);
		List<String> texts = visibleTexts(profile.findViewById(R.id.mainScrollView));
		assertTrue(texts.contains("Elena Neri"));
		assertTrue(texts.contains(Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears() + " years"));
	}

	@Test
	public void facebookLoginStartsTheSdkAndLogsInAKnownUser() throws Exception {
		LoginTutorialActivity login = loginScreen();
		// The Facebook button launches the SDK's activity for a result; the test then passes the
		// profile to onFacebookUser directly instead of going through the SDK.
		withText(login.getWindow().getDecorView(), "Log in with Facebook").performClick();
		assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// An email the server knows logs in as that user, u2, and opens the main screen.
		login.onFacebookUser(new JSONObject().put("id", "fb2").put("email", "giulia@example.com"), "token");
		waitUntil(() -> login.isFinishing());
		assertEquals("u2", storedUser().getId());
		assertEquals(MainActivity.class.getName(), started(login));
	}

	@Test
	public void facebookUserUnknownGetsThePrefilledForm() throws Exception {
		LoginTutorialActivity login = loginScreen();
		// An unknown id and email open the registration form filled from first_name, last_name and
		// name, and no user is stored yet.
		login.onFacebookUser(new JSONObject().put("id", "fb9").put("email", "piero@example.com")
				.put("first_name", "Piero").put("last_name", "Sanna").put("name", "Piero Sanna"), "token");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Piero", ((TextView) form.findViewById(R.id.name)).getText().toString());
		assertEquals("Sanna", ((TextView) form.findViewById(R.id.surname)).getText().toString());
		assertEquals("Piero Sanna", ((TextView) form.findViewById(R.id.username)).getText().toString());
		assertNull(storedUser());
	}
}
