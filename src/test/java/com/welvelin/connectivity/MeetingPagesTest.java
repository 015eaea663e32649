/*
 * Exercises the meeting page calls of DaoUtil against the shared test server's seeded users, pages
 * and activities. Request objects carry only an id, and results are checked through the Reply a
 * call completes or by reading the server's stored JSON afterwards. The tests cover listing by
 * status, creation, activities, pricing with and without a voucher, checkout with each payment
 * type, confirming and refusing, both reviews, deletion and messages.
 */
package com.welvelin.connectivity;

import com.google.android.gms.maps.model.LatLng;
import com.welvelin.AppTestBase;
import com.welvelin.fragments.BookAbsFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.MeetingPagePrice;
import com.welvelin.models.Message;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.models.ReviewGuest;
import com.welvelin.models.ReviewLocalFriend;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Meeting pages: lists, create and get, activities, price, checkout, confirm, refuse, rating, delete and messages. */
public class MeetingPagesTest extends AppTestBase {

	/**
	 * Only the id is set; the server fills in the rest, as the names read back in the tests show.
	 */
	private static Person person(String id) {
		Person person = new Person();
		person.setId(id);
		return person;
	}

	private static MeetingPage page(String id) {
		MeetingPage page = new MeetingPage();
		page.setId(id);
		return page;
	}

	private static PersonActivity activity(String id) {
		PersonActivity activity = new PersonActivity();
		activity.setId(id);
		return activity;
	}

	/**
	 * Creates a page for the guest and local friend ids and returns the page the reply carries.
	 */
	private MeetingPage create(String guest, String lf) {
		Reply<MeetingPage> reply = new Reply<MeetingPage>();
		DaoUtil.createMeetingPage(person(guest), person(lf), reply);
		return reply.get();
	}

	private void ok(Reply<Boolean> reply) {
		assertTrue(reply.get());
	}

	@Test
	public void pagesByStatus() {
		Reply<ArrayList<MeetingPage>> booked = new Reply<ArrayList<MeetingPage>>();
		// u5 has exactly one booked page, and it is confirmed.
		DaoUtil.getMeetingPagesCatBookedGuest(person("u5"), booked);
		assertEquals(1, booked.get().size());
		assertEquals(MeetingPage.Status.CONFIRMED, booked.value.get(0).getStatus());

		Reply<ArrayList<MeetingPage>> pending = new Reply<ArrayList<MeetingPage>>();
		// u1's pending pages lead with mp3, whose insider comes back with a name filled in.
		DaoUtil.getMeetingPagesGuest(person("u1"), MeetingPage.Status.PENDING, pending);
		assertEquals("mp3", pending.get().get(0).getId());
		assertEquals("Luca", pending.value.get(0).getInsider().getName());
	}

	@Test
	public void allPages() {
		Reply<ArrayList<MeetingPage>> reply = new Reply<ArrayList<MeetingPage>>();
		DaoUtil.getAllMeetingPages(person("u2"), reply); // insider of mp1 and mp4
		assertEquals(2, reply.get().size());
	}

	@Test
	public void createAndGet() {
		// A new page starts as OPEN, with its location set by the server.
		MeetingPage created = create("u5", "u4");
		assertEquals(MeetingPage.Status.OPEN, created.getStatus());
		assertEquals("Rome", created.getLocation());

		Reply<MeetingPage> reply = new Reply<MeetingPage>();
		DaoUtil.getMeetingPage(page(created.getId()), person("u5"), reply);
		MeetingPage read = reply.get();
		assertEquals("Anna", read.getGuest().getName());
		assertEquals("Sara", read.getInsider().getName());
	}

	@Test
	public void addAndRemoveActivity() {
		MeetingPage page = create("u5", "u4");
		Reply<Boolean> add = new Reply<Boolean>();
		DaoUtil.addActivity(page, activity("a4"), add);
		ok(add);
		Reply<Boolean> add2 = new Reply<Boolean>();
		DaoUtil.addActivity(page, activity("a5"), add2);
		ok(add2);
		Reply<Boolean> remove = new Reply<Boolean>();
		DaoUtil.removeActivity(page, activity("a4"), remove);
		ok(remove);
		// After a4 and a5 are added and a4 is removed, the server's stored list holds only a5.
		assertEquals("[\"a5\"]", server.meetingPage(page.getId()).optJSONArray("activities").toString());
	}

	@Test
	public void price() {
		MeetingPage page = create("u5", "u4"); // Sara: 20 an hour
		Reply<Boolean> add = new Reply<Boolean>();
		DaoUtil.addActivity(page, activity("a4"), add); // 2 hours
		ok(add);
		// Persons is set only on the local object, which getPrice sends along.
		page.setPersons(3);
		Reply<MeetingPagePrice> reply = new Reply<MeetingPagePrice>();
		DaoUtil.getPrice(page, reply);
		MeetingPagePrice price = reply.get();
		// 20 an hour for 2 hours and 3 persons gives 120; the fee of 12 is one tenth of that, and
		// 132 is their sum.
		assertEquals(120, price.getExpPrice(), 0.001);
		assertEquals(12, price.getFeePrice(), 0.001);
		assertEquals(132, price.getFinalPrice(), 0.001);
		assertEquals(2, price.getHours(), 0);
	}

	@Test
	public void priceWithVoucher() {
		Reply<MeetingPagePrice> reply = new Reply<MeetingPagePrice>();
		DaoUtil.getPrice(page("mp3"), "welcome10", reply); // Luca 12 x default 1 hour x 1 person
		MeetingPagePrice price = reply.get();
		// 12 plus its 1.20 fee is 13.20, and the voucher takes 10 off, leaving 3.20; the note
		// shows the code upper-cased although it was sent in lower case.
		assertEquals(13.2 - 10, price.getFinalPrice(), 0.001);
		assertEquals("WELCOME10: -10.00", price.getPromoNote());

		Reply<MeetingPagePrice> bad = new Reply<MeetingPagePrice>();
		// An unknown voucher fails the call, and the server's message arrives in error.
		DaoUtil.getPrice(page("mp3"), "NOPE", bad);
		assertTrue(bad.await().failed);
		assertEquals("Invalid voucher", bad.error);
	}

	@Test
	public void checkoutBooksOnlyAPaidPage() {
		server.authorisePaypal("PAY-1");
		// mp3: Luca's 12 for the default hour, 13.20 with the fee; WELCOME10 takes 10 off
		Object[][] unpaid = {{"tok_never_issued", BookAbsFragment.PaymentType.STRIPE, ""}, {"PAY-2", BookAbsFragment.PaymentType.PAYPAL, ""},
				{"free", BookAbsFragment.PaymentType.FREE, "WELCOME10"}, {"PAY-1", BookAbsFragment.PaymentType.PAYPAL, "NOPE"}};
		// Each refused payment, whether a Stripe token never issued, a PayPal id the server has
		// not authorised, FREE with a voucher that still leaves 3.20 to pay, or an authorised
		// PayPal id with an invalid voucher, leaves the status at PENDING.
		for (Object[] payment : unpaid) {
			Reply<Boolean> refused = new Reply<Boolean>();
			DaoUtil.getCheckoutTransaction(page("mp3"), "2024-08-01T10:00Z", (String) payment[2], (String) payment[0], (BookAbsFragment.PaymentType) payment[1], refused);
			assertTrue(refused.await().failed);
			assertEquals("PENDING", server.meetingPage("mp3").optString("status"));
		}
		Reply<Boolean> reply = new Reply<Boolean>();
		// Only the authorised PayPal id with no voucher books the page, and the server stores its
		// authorisation id and payment type.
		DaoUtil.getCheckoutTransaction(page("mp3"), "2024-08-01T10:00Z", "", "PAY-1", BookAbsFragment.PaymentType.PAYPAL, reply);
		ok(reply);
		assertEquals("PAYED", server.meetingPage("mp3").optString("status"));
		assertEquals("PAY-1", server.meetingPage("mp3").optString("authorizationID"));
		assertEquals("PAYPAL", server.meetingPage("mp3").optString("paymentType"));
	}

	@Test
	public void confirmAndRefuse() {
		Reply<Boolean> confirm = new Reply<Boolean>();
		// Confirming stores CONFIRMED and the meeting place.
		DaoUtil.confirmRefuseExperience(true, page("mp1"), "", "Bastione", new LatLng(39.2, 9.1), "2024-06-10T18:00Z", confirm);
		ok(confirm);
		assertEquals("CONFIRMED", server.meetingPage("mp1").optString("status"));
		assertEquals("Bastione", server.meetingPage("mp1").optString("where"));

		Reply<Boolean> refuse = new Reply<Boolean>();
		// Refusing needs no place or coordinates and stores the reason given.
		DaoUtil.confirmRefuseExperience(false, page("mp3"), "Away that week", "", null, "2024-06-10T18:00Z", refuse);
		ok(refuse);
		assertEquals("REFUSED", server.meetingPage("mp3").optString("status"));
		assertEquals("Away that week", server.meetingPage("mp3").optString("reason"));
	}

	@Test
	public void rateLocalFriendAndGuest() {
		MeetingPage page = new MeetingPage();
		page.setId("mp1");
		page.setGuest(person("u1"));
		page.setInsider(person("u2"));
		ReviewLocalFriend lf = new ReviewLocalFriend();
		lf.setRate(3);
		lf.setReview("Nice");
		Reply<Boolean> rateLf = new Reply<Boolean>();
		// The guest u1 reviews the insider first, which moves the page to TOREVIEW; the insider's
		// review of the guest then finishes it.
		DaoUtil.rateLocalFriend(page, person("u1"), lf, rateLf);
		ok(rateLf);
		assertEquals("TOREVIEW", server.meetingPage("mp1").optString("status"));

		ReviewGuest guest = new ReviewGuest();
		guest.setRate(5);
		guest.setReview("Great guest");
		Reply<Boolean> rateGuest = new Reply<Boolean>();
		DaoUtil.rateGuest(page, person("u2"), guest, rateGuest);
		ok(rateGuest);
		assertEquals("FINISHED", server.meetingPage("mp1").optString("status"));
		assertEquals(4.5, server.user("mario@example.com").optDouble("rating"), 0.001); // 4 and 5
	}

	@Test
	public void deletePage() {
		Reply<Boolean> reply = new Reply<Boolean>();
		DaoUtil.deleteMeeting(page("mp3"), reply);
		ok(reply);
		// After deletion the server no longer holds the page at all.
		assertNull(server.meetingPage("mp3"));
	}

	@Test
	public void messages() {
		Message message = new Message();
		message.setMessage("Can we meet at five?");
		Reply<Boolean> sent = new Reply<Boolean>();
		DaoUtil.sendMessage(page("mp1"), message, person("u1"), sent);
		ok(sent);

		Reply<Message[]> reply = new Reply<Message[]>();
		DaoUtil.getMeetingPageMessages(page("mp1"), reply);
		Message[] messages = reply.get();
		// mp1 already held two messages, so the new one is the third, returned last with its
		// sender's id.
		assertEquals(3, messages.length);
		assertEquals("Can we meet at five?", messages[2].getMessage());
		assertEquals("u1", messages[2].getUserId());
		assertEquals(3, server.messages("mp1").size());
	}
}
