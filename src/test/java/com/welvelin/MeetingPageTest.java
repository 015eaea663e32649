/*
 * Robolectric tests of MeetingPageActivity and of the confirm and rating screens it opens for a
 * result. A page is either built locally or loaded through DaoUtil as a given user, then passed
 * under the "MeetingPage" extra. The helpers wait until MeetingPageFragment's pager adapter exists
 * before reading tabs, since the tabs appear only after the page loads. After each UI action the
 * tests check the test server's stored page or user. Several tests hold server requests, close the
 * screen and release them, to check that late replies to a destroyed screen finish quietly.
 * returnTo replays how Android delivers a child screen's result and resumes the page.
 */
package com.welvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvelin.connectivity.DaoUtil;
import com.welvelin.connectivity.Reply;
import com.welvelin.fragments.MeetingPageDetailsFragment;
import com.welvelin.fragments.MeetingPageFragment;
import com.welvelin.gcm.GcmIntentService;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Message;
import com.welvelin.models.Person;
import com.welvelin.util.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meeting page: opening it, its chat, its activities, the local friend's answer, the ratings and its details. */
public class MeetingPageTest extends AppTestBase {

	/** The app's clock at the real time, so that "in the future" means after today. */
	@Before
	public void clockAtNow() {
		// Robolectric's clock does not follow the real time on its own. Moving it to the wall
		// clock keeps a date picked for next year in the future, and keeps a meeting stored as
		// past in the past, for the screens' date checks.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	static MeetingPage page(String id) {
		// Only the id is set, so the screen has to fetch everything else from the server before
		// its tabs appear.
		MeetingPage page = new MeetingPage();
		page.setId(id);
		return page;
	}

	/** The page as the server gives it to the user. */
	static MeetingPage load(String id, String userId) {
		Reply<MeetingPage> page = new Reply<MeetingPage>();
		// The page is loaded as the given user, so the screen receives it as that user would.
		DaoUtil.getMeetingPage(page(id), user(userId), page);
		return page.get();
	}

	/** MeetingPageActivity opened with the page as its "MeetingPage" extra. */
	static ActivityController<MeetingPageActivity> meetingPage(MeetingPage page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingPageActivity.class).putExtra("MeetingPage", page);
		// The controller is returned rather than the activity so that tests can later pause, stop,
		// destroy or restart it.
		return Robolectric.buildActivity(MeetingPageActivity.class, intent).setup();
	}

	/** The meeting page once its tabs are there. */
	static MeetingPageActivity open(MeetingPage page) {
		final MeetingPageActivity activity = meetingPage(page).get();
		waitUntil(() -> pageFragment(activity).getAdapter() != null);
		return activity;
	}

	static MeetingPageFragment pageFragment(MeetingPageActivity activity) {
		// The fragment is found by the tag "PersonPageFragment", which is what MeetingPageActivity
		// registers it under.
		return (MeetingPageFragment) activity.getSupportFragmentManager().findFragmentByTag("PersonPageFragment");
	}

	static Fragment tab(MeetingPageActivity activity, int index) {
		return pageFragment(activity).getAdapter().getItem(index);
	}

	static List<String> tabTitles(MeetingPageActivity activity) {
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tab titles are collected in pager order, which tells which second tab a page got,
			// such as "Activities" or "Summary".
			titles.add(tabs.getTabAt(i).getText().toString());
		}
		return titles;
	}

	/** Android's way back from a screen opened for a result: the result reaches the meeting page, which then resumes. */
	static void returnTo(ActivityController<MeetingPageActivity> controller, Activity from) {
		// The child screen sets its result before finishing, so waiting for isFinishing ensures
		// the result code and intent can be read.
		waitUntil(from::isFinishing);
		MeetingPageActivity activity = controller.get();
		// Pausing and stopping stands for the page being hidden behind the child screen before the
		// result arrives.
		controller.pause().stop();
		// The request Intent is taken from the queue of screens started for a result, so
		// receiveResult matches it to the request code the page used. The result is delivered
		// before restart and resume, in the order Android uses.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		controller.restart().resume();
	}

	/** The first view under root of the given type, or null. */
	static <V extends View> V find(View root, Class<V> type) {
		// A depth-first search that checks root itself first, then the children in order, so the
		// first match in layout order wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void opensANewPageWithALocalFriend() {
		MeetingPage page = new MeetingPage();
		page.setGuest(signIn(user("u5")));
		// The new page has no id yet. Opening it creates it on the server, which the page count
		// below confirms.
		page.setInsider(user("u4")); // Sara, 20 an hour
		final MeetingPageActivity activity = open(page);
		assertEquals(Arrays.asList("Messages", "Activities", "About me"), tabTitles(activity));
		Reply<ArrayList<MeetingPage>> pages = new Reply<ArrayList<MeetingPage>>();
		DaoUtil.getAllMeetingPages(user("u5"), pages);
		assertEquals(3, pages.get().size()); // mp4, mp5 and the new one
		waitUntil(() -> visibleTexts(tab(activity, 1).getView()).contains("Trastevere evening"));
		assertTrue(visibleTexts(tab(activity, 2).getView()).contains("Sara Bianchi"));
		final TextView price = (TextView) activity.findViewById(R.id.price);
		// The price is shown as a whole number: one hour at 20 plus a tenth as fee is 22.
		waitUntil(() -> "22".equals(price.getText().toString())); // 1 hour, fee included
		assertTrue(price.isShown());
	}

	@Test
	public void opensAPaidPageById() {
		signIn(user("u1"));
		MeetingPageActivity activity = open(page("mp1"));
		assertEquals(Arrays.asList("Messages", "Summary", "About me"), tabTitles(activity));
		assertTrue(tab(activity, 1) instanceof MeetingPageDetailsFragment);
		// A page loaded by id gets a Summary tab from MeetingPageDetailsFragment in place of
		// Activities.
		assertEquals(View.GONE, tab(activity, 1).getView().findViewById(R.id.button_action).getVisibility()); // the guest waits
		assertEquals("Giulia Serra", activity.getSupportActionBar().getTitle());

		// left while it loads, then the server fails: the closed screen has nothing to do
		server.hold("");
		server.fail("api/meetingpages/get");
		// The screen is destroyed while its load is held and set to fail. Reaching zero pending
		// requests shows the late failure finished without the closed screen acting on it.
		meetingPage(page("mp1")).pause().stop().destroy();
		server.release();
		waitUntil(() -> pendingRequests() == 0);
	}

	@Test
	public void messages() {
		signIn(user("u1"));
		ActivityController<MeetingPageActivity> controller = meetingPage(page("mp1"));
		MeetingPageActivity activity = controller.get();
		waitUntil(() -> pageFragment(activity).getAdapter() != null);
		final View chat = tab(activity, 0).getView();
		final ListView list = (ListView) chat.findViewById(R.id.listView);
		// The chat starts with two messages; the sends below are counted against that.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		EditText input = (EditText) chat.findViewById(R.id.input_message);
		input.setText("  ");
		// A text of only spaces is not sent, so the server count below is two stored plus one, not
		// two plus two.
		chat.findViewById(R.id.send).performClick();
		input.setText("See you there");
		chat.findViewById(R.id.send).performClick();
		waitUntil(() -> visibleTexts(chat).contains("See you there"));
		assertEquals(3, server.messages("mp1").size()); // not the blank one
		assertEquals("", input.getText().toString());

		// Giulia answers; her push refreshes the open chat
		Message answer = new Message();
		answer.setMessage("Great!");
		// The answer is sent through DaoUtil as "u2", not through this screen, so the open chat
		// sees it only after the broadcast below.
		DaoUtil.sendMessage(page("mp1"), answer, user("u2"), new Reply<Boolean>());
		waitUntil(() -> server.messages("mp1").size() == 4);
		// The refresh broadcast names the page in "action_url". The chat reloads and the answer
		// becomes its fourth row.
		activity.sendBroadcast(new Intent(GcmIntentService.REFRESH_CHAT_ACTION).putExtra("action_url", "welvelin://meetingpage/mp1"));
		waitUntil(() -> list.getAdapter().getCount() == 4 && "Great!".equals(((Message) list.getAdapter().getItem(3)).getMessage()));

		// sent as the user leaves, then the server fails it: the closed chat shows nothing
		server.hold("");
		server.fail("api/meetingpages/messages/send");
		input.setText("Bye");
		chat.findViewById(R.id.send).performClick();
		// The send is held and set to fail while the screen is torn down, and the stored count
		// stays at four.
		controller.pause().stop().destroy();
		server.release();
		waitUntil(() -> pendingRequests() == 0);
		assertEquals(4, server.messages("mp1").size());
	}

	@Test
	public void addAndRemoveActivities() {
		signIn(user("u1"));
		final MeetingPageActivity activity = open(page("mp3")); // PENDING with Luca: 12 an hour
		assertEquals("Activities", tabTitles(activity).get(1));
		final ListView list = (ListView) tab(activity, 1).getView().findViewById(R.id.listView);
		// The page offers one activity, and the list shows it as a single child row.
		waitUntil(() -> list.getChildCount() == 1);
		final TextView price = (TextView) activity.findViewById(R.id.price);
		// No activity selected means the default hour: 12 plus a tenth is 13.2, shown as 13.
		waitUntil(() -> "13".equals(price.getText().toString())); // the default hour plus the fee
		assertTrue(visibleTexts(list).contains("Art in Castello"));
		// a row opened by a tap, then bound again for an activity not selected, as a scrolled list does
		View row = list.getChildAt(0);
		// A tap expands the row and hides its short description.
		list.performItemClick(row, 0, 0);
		assertEquals(View.GONE, row.findViewById(R.id.description_short).getVisibility());
		// Rebinding the same row view, as a scrolled list reuses it, must collapse the expanded
		// part and show the short description again.
		list.getAdapter().getView(0, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.expandableLayout).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.description_short).getVisibility());

		ToggleButton toggle = (ToggleButton) list.getChildAt(0).findViewById(R.id.toggleButton);
		toggle.setPressed(true); // a finger's tap presses the button; the adapter ignores unpressed changes
		toggle.performClick();
		// The selected activity lasts three hours: 3 times 12 is 36, plus 3.60 fee is 39.6, shown
		// as 40.
		waitUntil(() -> "40".equals(price.getText().toString())); // 3 hours: 36 + 3.60
		assertEquals("[\"a3\"]", server.meetingPage("mp3").optJSONArray("activities").toString());
		// The badge shows how many activities are selected, here one; it is hidden at zero, as
		// checked after the second toggle.
		BadgeView badge = find(activity.getWindow().getDecorView(), BadgeView.class);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		toggle.setPressed(true);
		// Toggling again removes the activity on the server and brings the price back to the
		// default hour.
		toggle.performClick();
		waitUntil(() -> "13".equals(price.getText().toString()));
		assertEquals("[]", server.meetingPage("mp3").optJSONArray("activities").toString());
		assertEquals(View.GONE, badge.getVisibility());

		// reloaded, the page has no activity: its meet action wants one first
		MeetingPageActivity reloaded = open(page("mp3"));
		waitUntil(() -> find(reloaded.getWindow().getDecorView(), BadgeView.class) != null); // once its activities are in
		((View) find(reloaded.getWindow().getDecorView(), BadgeView.class).getParent()).performClick();
		waitUntil(() -> reloaded.getString(R.string.error_no_activities).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reloaded).getNextStartedActivity());
	}

	@Test
	public void localFriendConfirmsWithAPlace() {
		signIn(user("u2")); // Giulia, the local friend of the paid page mp1
		ActivityController<MeetingPageActivity> controller = meetingPage(page("mp1"));
		final MeetingPageActivity activity = controller.get();
		waitUntil(() -> pageFragment(activity).getAdapter() != null);
		// Signed in as "u2", the local friend, the action button reads "respond" instead of being
		// hidden.
		Button respond = (Button) tab(activity, 1).getView().findViewById(R.id.button_action);
		assertEquals(activity.getString(R.string.respond), respond.getText().toString());
		respond.performClick();
		final LFConfirmExperienceActivity confirm = follow(activity);

		// A date in the next year is later than the clock set before each test.
		BookingTest.pickDate(confirm, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JUNE, 10);
		final AutoCompleteTextView point = (AutoCompleteTextView) confirm.findViewById(R.id.meetingPointEditText);
		point.requestFocus();
		point.setText("yenne");
		waitUntil(() -> point.getAdapter() != null);
		// Waiting for the adapter first means suggestions have arrived; setListSelection(0) with
		// performCompletion then puts the first suggestion in the field.
		point.showDropDown(); // the suggestions that typing shows
		waitUntil(point::isPopupShowing);
		point.setListSelection(0);
		point.performCompletion();
		assertEquals("Piazza Yenne, Cagliari, Italy", point.getText().toString());
		confirm.findViewById(R.id.confirm).performClick(); // shows the agreement
		confirm.findViewById(R.id.confirm).performClick();
		// The positive button of the dialog that follows commits the confirmation; the server then
		// stores the status and the meeting point.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "CONFIRMED".equals(server.meetingPage("mp1").optString("status")));
		assertEquals("Piazza Yenne, Cagliari, Italy", server.meetingPage("mp1").optString("where"));

		// The confirm screen's result reaches the page, which reloads and shows the confirmation
		// hint.
		returnTo(controller, confirm);
		waitUntil(() -> {
			TextView hint = (TextView) activity.findViewById(R.id.hint_text);
			return hint != null && hint.getText().toString().startsWith("You confirmed the experience with Mario Rossi");
		});
	}

	@Test
	public void localFriendRefusesWithAReason() {
		signIn(user("u2"));
		// The confirm screen is opened directly with the page as "u2" loads it, without going
		// through MeetingPageActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LFConfirmExperienceActivity.class).putExtra("MeetingPage", load("mp1", "u2"));
		final LFConfirmExperienceActivity confirm = Robolectric.buildActivity(LFConfirmExperienceActivity.class, intent).setup().get();
		BookingTest.pickDate(confirm, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JUNE, 10);
		((EditText) confirm.findViewById(R.id.meetingPointEditText)).setText("");
		confirm.findViewById(R.id.confirm).performClick();
		// The first click shows the agreement, the second tries to confirm; the empty meeting
		// point stops it with error_meeting_point.
		confirm.findViewById(R.id.confirm).performClick();
		waitUntil(() -> confirm.getString(R.string.error_meeting_point).equals(ShadowToast.getTextOfLatestToast()));

		confirm.findViewById(R.id.refuse).performClick();
		// Refusing without a reason shows error_reason and leaves the server status unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // no reason
		waitUntil(() -> confirm.getString(R.string.error_reason).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PAYED", server.meetingPage("mp1").optString("status"));

		confirm.findViewById(R.id.refuse).performClick();
		AlertDialog refuse = ShadowAlertDialog.getLatestAlertDialog();
		find(refuse.getWindow().getDecorView(), EditText.class).setText("Away that week");
		refuse.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With a reason typed into the dialog's EditText, the server stores the refusal and its
		// reason, and the screen finishes with RESULT_OK.
		waitUntil(() -> "REFUSED".equals(server.meetingPage("mp1").optString("status")));
		assertEquals("Away that week", server.meetingPage("mp1").optString("reason"));
		waitUntil(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
	}

	@Test
	public void localFriendLeavesBeforeTheAnswer() {
		signIn(user("u2"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LFConfirmExperienceActivity.class).putExtra("MeetingPage", load("mp1", "u2"));
		ActivityController<LFConfirmExperienceActivity> controller = Robolectric.buildActivity(LFConfirmExperienceActivity.class, intent).setup();
		LFConfirmExperienceActivity confirm = controller.get();
		BookingTest.pickDate(confirm, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JUNE, 10);
		confirm.findViewById(R.id.refuse).performClick(); // shows the agreement
		confirm.findViewById(R.id.refuse).performClick();
		AlertDialog refuse = ShadowAlertDialog.getLatestAlertDialog();
		find(refuse.getWindow().getDecorView(), EditText.class).setText("Away that week");
		server.hold("");
		refuse.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen is destroyed while the refusal is held. After release the request still
		// completes, so the server records the refusal.
		controller.pause().stop().destroy();
		server.release();
		waitUntil(() -> pendingRequests() == 0);
		assertEquals("REFUSED", server.meetingPage("mp1").optString("status"));
	}

	static void rate(RateExperienceActivity rate, String comment, int... votes) {
		// The order of the bars that the votes fill. Only the first votes.length bars are set, so
		// the local friend's four votes leave the guest-only bars untouched.
		int[] bars = {R.id.ratingBar_experience, R.id.ratingBar_enthusiasm, R.id.ratingBar_engagement, R.id.ratingBar_reliability,
				R.id.ratingBar_lf_competence, R.id.ratingBar_activity, R.id.ratingBar_act_authenticity};
		for (int i = 0; i < votes.length; i++) {
			((RatingBar) rate.findViewById(bars[i])).setRating(votes[i]);
		}
		((EditText) rate.findViewById(R.id.comment)).setText(comment);
		// A vote of 0 or a blank comment is refused with error_empty_review, as
		// localFriendRatesTheGuest shows.
		rate.findViewById(R.id.send).performClick();
	}

	@Test
	public void guestRatesTheLocalFriend() {
		signIn(user("u5")); // Anna, guest of mp5 with Luca: seeded CONFIRMED, its meeting past, so due for review
		ActivityController<MeetingPageActivity> controller = meetingPage(page("mp5"));
		final MeetingPageActivity activity = controller.get();
		waitUntil(() -> pageFragment(activity).getAdapter() != null);
		final MeetingPageFragment before = pageFragment(activity);
		Button action = (Button) tab(activity, 1).getView().findViewById(R.id.button_action);
		assertEquals(activity.getString(R.string.rate), action.getText().toString());
		action.performClick();
		final RateExperienceActivity rate = follow(activity);
		// The title names the person being rated, here the local friend of "mp5".
		assertEquals("Rate Luca Pinna", rate.getTitle().toString());
		rate(rate, "Great art walk", 5, 4, 4, 5, 5, 4, 5);
		waitUntil(rate::isFinishing);
		// The vote is stored on the page as "ratingLF" and also changes the local friend's own
		// "rating".
		assertEquals(5, server.meetingPage("mp5").optInt("ratingLF"));
		assertEquals(5, server.user("luca@example.com").optInt("rating"));

		returnTo(controller, rate);
		// Returning reloads the page with a new MeetingPageFragment, so the wait compares against
		// the old one and then waits for the new tabs.
		waitUntil(() -> pageFragment(activity) != before && pageFragment(activity).getAdapter() != null);

		// the reloaded page offers the rating again, but a side rates once
		((Button) tab(activity, 1).getView().findViewById(R.id.button_action)).performClick();
		final RateExperienceActivity again = follow(activity);
		rate(again, "Changed my mind", 1, 1, 1, 1, 1, 1, 1);
		// The server refuses a second rating from the same side: the screen shows generic_error
		// and the stored values stay as before.
		waitUntil(() -> again.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, server.meetingPage("mp5").optInt("ratingLF"));
		assertEquals(5, server.user("luca@example.com").optInt("rating"));
	}

	@Test
	public void localFriendRatesTheGuest() {
		signIn(user("u3"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateExperienceActivity.class).putExtra("MeetingPage", load("mp5", "u3"));
		final RateExperienceActivity rate = Robolectric.buildActivity(RateExperienceActivity.class, intent).setup().get();
		// The extra bars are hidden when rating the guest, so only four votes are given.
		assertEquals(View.GONE, rate.findViewById(R.id.vote_lf_extra_layout).getVisibility());
		rate(rate, "A lovely guest", 4, 0, 5, 5); // a vote missing
		waitUntil(() -> rate.getString(R.string.error_empty_review).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts makes the next wait need a new error_empty_review toast instead of
		// matching the earlier one.
		ShadowToast.reset();
		rate(rate, " ", 4, 4, 5, 5);
		waitUntil(() -> rate.getString(R.string.error_empty_review).equals(ShadowToast.getTextOfLatestToast()));
		// Neither refused attempt stored "ratingG".
		assertFalse(server.meetingPage("mp5").has("ratingG"));

		rate(rate, "A lovely guest", 4, 4, 5, 5);
		waitUntil(rate::isFinishing);
		assertEquals(4, server.meetingPage("mp5").optInt("ratingG"));
		// The guest's vote is stored on the page as "ratingG" and also changes the guest's own
		// "rating".
		assertEquals(4, server.user("anna@example.com").optInt("rating"));
	}

	@Test
	public void detailsOfAConfirmedPage() {
		signIn(user("u5")); // Anna, guest of mp4 with Giulia
		MeetingPageActivity activity = open(page("mp4"));
		final View details = tab(activity, 1).getView();
		// The details fill asynchronously; the activity's title appearing shows they are loaded.
		waitUntil(() -> visibleTexts(details).contains("Sunset at Poetto"));
		List<String> texts = visibleTexts(details);
		assertTrue(texts.contains("Giulia Serra confirmed the experience. Chat with Giulia Serra to settle the last details."));
		assertTrue(texts.contains("Spiaggia del Poetto"));
		// The price is shown with two decimals and the euro sign.
		assertTrue(texts.contains("24.75 €"));
		assertTrue(texts.contains("Thu, Jun 20, 2097"));
		// A confirmed page gives the guest no action button.
		assertEquals(View.GONE, details.findViewById(R.id.button_action).getVisibility());
	}
}
