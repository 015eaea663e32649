/*
 * Drives the booking screen through its date and time pickers, guest count, voucher field and
 * payment choices, then checks the server's copy of the meeting page. Each test signs in the same
 * user and books page mp3. A page stays PENDING until a payment or a free booking succeeds, and
 * then reads PAYED. Paying takes two taps on pay: the first shows the purchase agreement and the
 * second the method chooser. The PayPal result is built by the test, and PayPal and Stripe succeed
 * only for what the server has been told to authorise.
 */
package com.welvelin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.connectivity.Reply;
import com.welvelin.fragments.BookAbsFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.util.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Calendar;

import static com.welvelin.MeetingPageTest.find;
import static com.welvelin.MeetingPageTest.load;
import static com.welvelin.MeetingPageTest.meetingPage;
import static com.welvelin.MeetingPageTest.returnTo;
import static com.welvelin.MeetingPageTest.tabTitles;
import static com.welvelin.MeetingPageTest.page;
import static com.welvelin.MeetingPageTest.pageFragment;
import static com.welvelin.MeetingPageTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a meeting page: date, time, persons, voucher and a free, PayPal or Stripe payment. */
public class BookingTest extends AppTestBase {

	/**
	 * Always a year ahead, so a date in it passes the screen's check, while nextYear - 2 is always
	 * in the past.
	 */
	private final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

	/** The app's clock at the real time, so that "in the future" means after today. */
	@Before
	public void clockAtNow() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Picks a day in the date dialog that a tap on the date opened, and its Done. */
	static void pickDate(BaseActivity book, int year, int month, int day) {
		book.findViewById(R.id.date).performClick();
		// The picker opens as a dialog fragment after the click, so the looper is idled before
		// looking it up by tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) book.getSupportFragmentManager().findFragmentByTag("datepicker");
		picker.onYearSelected(year);
		// The month is a Calendar constant counted from 0, so MARCH, which is 2, shows as 03 in
		// the date field.
		picker.onDayOfMonthSelected(year, month, day);
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
	}

	/** Sets the clock of the time dialog that a tap on the time opened, and its Done. */
	static void pickTime(BaseActivity book, int hour, int minute) {
		book.findViewById(R.id.time).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) book.getSupportFragmentManager().findFragmentByTag("timepicker");
		// Sets the radial clock directly instead of dragging its hands.
		find(picker.getView(), RadialPickerLayout.class).setTime(hour, minute);
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void booksWithPaypalFromTheMeetingPage() throws Exception {
		signIn(user("u1"));
		ActivityController<MeetingPageActivity> controller = meetingPage(page("mp3"));
		final MeetingPageActivity activity = controller.get();
		// The page's tabs arrive from the server, so the list of tab 1 exists only once the
		// adapter is set.
		waitUntil(() -> pageFragment(activity).getAdapter() != null);
		final ListView list = (ListView) tab(activity, 1).getView().findViewById(R.id.listView);
		waitUntil(() -> list.getChildCount() == 1);
		// the meet action (its view holds the badge) wants an activity first
		final BadgeView badge = find(activity.getWindow().getDecorView(), BadgeView.class);
		View meet = (View) badge.getParent();
		meet.performClick();
		// Before any activity is chosen, the meet action only shows an error toast and starts
		// nothing.
		waitUntil(() -> activity.getString(R.string.error_no_activities).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		ToggleButton toggle = (ToggleButton) list.getChildAt(0).findViewById(R.id.toggleButton);
		toggle.setPressed(true);
		toggle.performClick(); // Art in Castello: 3 hours, 2 guests at least
		// The badge appears once the activity choice has reached the screen, which is what lets
		// the next tap on meet open booking.
		waitUntil(badge::isShown);

		meet.performClick();
		final BookActivity book = follow(activity);
		// The total is filled only after the price answer arrives, so the test first waits for any
		// text at all.
		waitUntil(() -> text(book, R.id.total).length() > 0);
		assertEquals("79.20 €", text(book, R.id.total)); // 2 guests x 3 hours x 12 + 10%

		pickDate(book, nextYear, Calendar.MARCH, 15);
		pickTime(book, 18, 30);
		assertEquals("15/03/" + nextYear, text(book, R.id.date));
		assertEquals("18:30", text(book, R.id.time));
		book.findViewById(R.id.persons).performClick();
		AlertDialog persons = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 is the second entry, 3 guests: 3 x 3 x 12 = 108, plus 10 % gives 118.80.
		shadowOf(persons.getListView()).performItemClick(1); // 3 guests
		waitUntil(() -> "118.80 €".equals(text(book, R.id.total)));

		book.findViewById(R.id.pay).performClick(); // shows the purchase agreement
		book.findViewById(R.id.pay).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.layout_paypal).performClick();
		// The PayPal screen is started for a result, so the test takes its intent and answers it
		// itself.
		Intent paypal = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
		// Choosing PayPal alone changes nothing on the server; the page stays PENDING until the
		// result is handled.
		assertEquals("PENDING", server.meetingPage("mp3").optString("status"));

		// PayPal authorises the payment
		server.authorisePaypal("PAY-7");
		// The server was told just before to accept PAY-7, so this confirmation marks the page
		// paid and stores PAY-7 as its authorisation id.
		shadowOf(book).receiveResult(paypal, Activity.RESULT_OK, confirmation(paypal, "PAY-7"));
		waitUntil(() -> "PAYED".equals(server.meetingPage("mp3").optString("status")));
		assertEquals("PAY-7", server.meetingPage("mp3").optString("authorizationID"));
		// The server stores the guest count chosen on screen, 3, not the activity's minimum of 2.
		assertEquals(3, server.meetingPage("mp3").optInt("persons"));

		// the success dialog closes the booking screen and the meeting page reloads as paid
		waitUntil(() -> ShadowDialog.getLatestDialog() != chooser);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		returnTo(controller, book);
		// Back on the meeting page, a paid page shows three tabs with Summary second.
		waitUntil(() -> tabTitles(activity).size() == 3 && "Summary".equals(tabTitles(activity).get(1)));
	}

	/** PayPal's answer to its payment screen: the payment approved under this id. */
	static Intent confirmation(Intent paypal, String paymentId) throws Exception {
		// Neither constructor is public, so both are opened by reflection to build the result the
		// PayPal payment screen would return.
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
		proof.setAccessible(true);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
		confirmation.setAccessible(true);
		// The payment the booking screen sent is echoed back, so the confirmation describes
		// exactly what it asked for.
		PayPalPayment payment = paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("mock", payment,
				proof.newInstance("approved", paymentId, "2025-01-01T10:00:00Z", "authorize", "AUTH-7")));
	}

	/** The booking screen of a page as the server has it, once its price is shown. */
	BookActivity book(String id) {
		// Opens the screen directly with the page loaded for u1, skipping the meeting page and its
		// activity choice; here the total starts at 13.20.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class).putExtra("MeetingPage", load(id, "u1"));
		final BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
		waitUntil(() -> text(book, R.id.total).length() > 0);
		return book;
	}

	void pay(BookActivity book) {
		// The first tap shows the purchase agreement and the second opens the payment chooser. The
		// retry in paypalCancelledOrUnpaidBooksNothing taps once, because the agreement is already
		// showing there.
		book.findViewById(R.id.pay).performClick();
		book.findViewById(R.id.pay).performClick();
	}

	void voucher(BookActivity book, String code) {
		((EditText) book.findViewById(R.id.coupon)).setText(code);
		// The same button applies a code, or removes it once one is applied.
		book.findViewById(R.id.apply_remove_coupon).performClick();
	}

	@Test
	public void pastDateIsRefused() {
		signIn(user("u1"));
		final BookActivity book = book("mp3");
		// Two years back is always past, so the choice is refused with a toast and the field keeps
		// its placeholder.
		pickDate(book, nextYear - 2, Calendar.MARCH, 15);
		waitUntil(() -> book.getString(R.string.date_error_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("--/--/----", text(book, R.id.date));
		pay(book);
		waitUntil(() -> book.getString(R.string.date_error).equals(ShadowToast.getTextOfLatestToast()));
		// Without a valid date, pay stops at the error and never shows the purchase agreement.
		assertEquals(View.GONE, book.findViewById(R.id.purchaseAgreementLayout).getVisibility());
	}

	@Test
	public void voucherChangesThePrice() {
		signIn(user("u1"));
		final BookActivity book = book("mp3"); // Luca: 12 an hour, 1 hour
		assertEquals("13.20 €", text(book, R.id.total));
		voucher(book, "NOPE");
		// An unknown code leaves the total unchanged.
		waitUntil(() -> "Invalid voucher".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13.20 €", text(book, R.id.total));
		voucher(book, "WELCOME10");
		// WELCOME10 takes 10.00 off the 13.20 total, giving 3.20, and shows the discount row.
		waitUntil(() -> "3.20 €".equals(text(book, R.id.total)));
		assertEquals(View.VISIBLE, book.findViewById(R.id.discount).getVisibility());
		book.findViewById(R.id.apply_remove_coupon).performClick(); // remove
		waitUntil(() -> "13.20 €".equals(text(book, R.id.total)));
	}

	@Test
	public void freePageBooksAfterConfirm() {
		signIn(user("u1"));
		final BookActivity book = book("mp3");
		voucher(book, "GIFT100");
		// A zero total is shown with no decimals.
		waitUntil(() -> "0 €".equals(text(book, R.id.total)));
		pickDate(book, nextYear, Calendar.MAY, 2);
		pay(book);
		// At a total of 0 the second tap shows a confirmation instead of the payment chooser, and
		// the page stays PENDING until it is accepted.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("PENDING", server.meetingPage("mp3").optString("status"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "PAYED".equals(server.meetingPage("mp3").optString("status")));
		// The server records the booking as FREE and keeps the voucher code that was used.
		assertEquals("FREE", server.meetingPage("mp3").optString("paymentType"));
		assertEquals("GIFT100", server.meetingPage("mp3").optString("voucher"));
	}

	@Test
	public void paypalCancelledOrUnpaidBooksNothing() throws Exception {
		signIn(user("u1"));
		final BookActivity book = book("mp3");
		pickDate(book, nextYear, Calendar.MAY, 2);
		pay(book);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_paypal).performClick();
		Intent paypal = shadowOf(book).getNextStartedActivityForResult().intent;
		// A cancelled PayPal screen returns no data; the app reports a purchase error and the page
		// is not paid.
		shadowOf(book).receiveResult(paypal, Activity.RESULT_CANCELED, null);
		waitUntil(() -> book.getString(R.string.purchase_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PENDING", server.meetingPage("mp3").optString("status"));

		// PayPal's mock environment approves a payment that charged nobody
		ShadowToast.reset();
		// Toasts were reset so the next wait sees only the new error, and a single tap now opens
		// the chooser because the agreement is already showing.
		book.findViewById(R.id.pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_paypal).performClick();
		paypal = shadowOf(book).getNextStartedActivityForResult().intent;
		// PAY-8 was never authorised on the server, so even a RESULT_OK confirmation leaves the
		// page PENDING.
		shadowOf(book).receiveResult(paypal, Activity.RESULT_OK, confirmation(paypal, "PAY-8"));
		waitUntil(() -> book.getString(R.string.purchase_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PENDING", server.meetingPage("mp3").optString("status"));
	}

	void payByCard(BookActivity book) {
		pay(book);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_stripe).performClick();
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.card_number)).setText("4242424242424242");
		((EditText) form.findViewById(R.id.exp_month)).setText("12");
		((EditText) form.findViewById(R.id.exp_year)).setText(Integer.toString(nextYear));
		((EditText) form.findViewById(R.id.cvc)).setText("123");
		// Confirming hands the form to its listener, which reads the four fields just set.
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void stripeBooksOnlyAnAuthorisedCard() {
		signIn(user("u1"));
		final BookActivity book = book("mp3");
		pickDate(book, nextYear, Calendar.MAY, 2);
		// The server has not yet been told to accept this card, so the first attempt fails and the
		// page stays PENDING.
		payByCard(book);
		waitUntil(() -> book.getString(R.string.purchase_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("PENDING", server.meetingPage("mp3").optString("status"));

		server.stripe().authorise("4242424242424242");
		payByCard(book);
		waitUntil(() -> "PAYED".equals(server.meetingPage("mp3").optString("status")));
		assertEquals("STRIPE", server.meetingPage("mp3").optString("paymentType"));
		// The page keeps the card token it was paid with as its authorisation id.
		assertEquals(server.stripe().tokens().get(0), server.meetingPage("mp3").optString("authorizationID"));

		// the token pays for one page only
		Reply<MeetingPage> other = new Reply<MeetingPage>();
		// A second page between u1 and u4, created through the DAO so it is separate from mp3.
		DaoUtil.createMeetingPage(user("u1"), user("u4"), other);
		Reply<Boolean> again = new Reply<Boolean>();
		// Checks out the new page with the token already spent on mp3.
		DaoUtil.getCheckoutTransaction(other.get(), "2099-05-02T10:00Z", "", server.stripe().tokens().get(0), BookAbsFragment.PaymentType.STRIPE, again);
		// The server refuses the reused token, and the new page stays OPEN.
		assertTrue(again.await().failed);
		assertEquals("OPEN", server.meetingPage(other.value.getId()).optString("status"));
	}
}
