/*
 * Robolectric tests of PersonInfoActivity, opened through openProfile, which waits for both the
 * reviews list and the lifestyles grid to get adapters and then idles the main looper. The first
 * test views another user's profile under a shifted default time zone, restored in finally. It
 * taps a lifestyle and a review to check their dialogs, then holds and fails the reviews request
 * to check that the grid keeps its data. The second test opens the signed-in user's own profile,
 * follows the edit item, and walks logout through cancel and then confirm.
 */
package com.welvelin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.welvelin.models.Person;
import com.welvelin.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person's profile, and edit and logout on the own one. */
public class ProfileTest extends AppTestBase {

	private PersonInfoActivity openProfile(Person person) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("Person", person);
		final PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		// Both adapters must be set before returning, because the tests read both views. The
		// looper idle then lets the rows be laid out.
		waitUntil(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null
				&& ((GridView) activity.findViewById(R.id.gridView)).getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Spanned availability(PersonInfoActivity activity, int id) {
		// The availability views hold a Spanned, so their colour markup can be turned back into
		// HTML with Html.toHtml.
		return (Spanned) ((TextView) activity.findViewById(id)).getText();
	}

	@Test
	public void localFriendProfileShowsLifestylesBioReviewsBadgeAndAvailability() {
		signIn(login("mario@example.com", "mario123"));
		// on a phone in Samoa, eleven hours behind UTC: the review of 12 May, 10:00 UTC was written on 11 May there
		TimeZone zone = TimeZone.getDefault();
		// The zone is swapped only while the profile loads and its texts are read. The finally
		// block puts the old zone back so that later tests are unaffected, even if loading throws.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
		PersonInfoActivity activity;
		List<String> texts;
		try {
			activity = openProfile(login("sara@example.com", "sara123"));
			texts = visibleTexts(activity.findViewById(R.id.mainScrollView));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertTrue(texts.containsAll(Arrays.asList("Sara Bianchi", "Rome", "31 years", "master", "Roman through and through", "Nightlife", "Art",
				"1 reviews", "Mario Rossi", "Sara showed us the real Trastevere", "May 11, 2024")));
		// Sara is free every evening (green days) and never in the morning (grey days)
		assertEquals("MON TUE WED THU FRI SAT SUN", availability(activity, R.id.availabilityEvening).toString());
		// The colours are checked by absence: the evening line must lack the grey colour string
		// and the morning line the green one, whatever else their markup holds.
		assertFalse(Html.toHtml(availability(activity, R.id.availabilityEvening)).contains("#B3B3B3"));
		assertFalse(Html.toHtml(availability(activity, R.id.availabilityMorning)).contains("#6FCF3D"));
		// A null menu item means the options menu was built without logout for someone else's
		// profile.
		assertNull("edit and logout only on the own profile", shadowOf(activity).getOptionsMenu().findItem(R.id.action_logout));

		// Grid position 0 is the first lifestyle. Its dialog takes the lifestyle's name as title
		// and its description as message.
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(0);
		AlertDialog lifestyle = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nightlife", shadowOf(lifestyle).getTitle().toString());
		assertEquals("The city by night", shadowOf(lifestyle).getMessage().toString());

		shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(0);
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mario Rossi", shadowOf(review).getTitle().toString());
		assertTrue(visibleTexts(review.getWindow().getDecorView()).contains("Sara showed us the real Trastevere"));

		// the reviews fail once the lifestyles have loaded: the lifestyles stay
		server.hold("api/users/reviews");
		server.fail("api/users/reviews");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("Person", login("sara@example.com", "sara123"));
		PersonInfoActivity again = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		GridView lifestyles = (GridView) again.findViewById(R.id.gridView);
		waitUntil(() -> lifestyles.getAdapter() != null);
		server.release();
		// No pending requests means the failed reviews answer has been handled before the final
		// checks run.
		waitUntil(() -> pendingRequests() == 0);
		assertNotNull(lifestyles.getAdapter());
		// The failed load sets no reviews adapter but leaves the grid's adapter untouched.
		assertNull(((ListView) again.findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void ownProfileEditsAndLogsOut() {
		Person mario = signIn(login("mario@example.com", "mario123"));
		PersonInfoActivity activity = openProfile(mario);
		assertEquals("a guest has no badge nor availability", View.GONE, activity.findViewById(R.id.badgeLevelLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.availabilityLayout).getVisibility());

		// On the own profile the logout item exists, unlike the null found for another user's
		// profile.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_logout));
		shadowOf(activity).clickMenuItem(R.id.action_edit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowHtmlPageActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Edit profile", edit.getStringExtra("title"));
		// Only the end of the URL is checked, so the server base it is built on can differ.
		assertTrue(edit.getStringExtra("url").endsWith("/mobile/settings/account"));

		shadowOf(activity).clickMenuItem(R.id.action_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button dismisses the prompt without logging out, so the stored current user
		// is still u1.
		assertEquals("cancel keeps the user", "u1", new AppSettings(activity).getCurrentUser().getId());
		shadowOf(activity).clickMenuItem(R.id.action_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button before the stored user is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(new AppSettings(activity).getCurrentUser());
		assertTrue(activity.isFinishing());
		assertEquals(LoginTutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A fresh client is built and connected after logout, so its state shows whether the
		// account was cleared.
		GoogleApiClient google = new GoogleApiClient.Builder(activity).addApi(Plus.API).build();
		google.connect();
		assertFalse("the Google account was cleared", google.isConnected());
	}
}
