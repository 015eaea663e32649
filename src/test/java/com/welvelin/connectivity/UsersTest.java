/*
 * Exercises DaoUtil's account calls through Reply. Success paths read the result with get(), while
 * refused input is checked with await() and then the failed flag and error text, because get()
 * would throw an AssertionError there. Where a call should change the server's records, the test
 * reads them back through AppTestBase's server: by email for a new user and by user id for a push
 * registration id. Each test builds its own Reply objects, so one callback never ends another
 * call's wait.
 */
package com.welvelin.connectivity;

import com.welvelin.AppTestBase;
import com.welvelin.models.MeetingReview;
import com.welvelin.models.Person;
import com.welvelin.models.PersonLifestylesDetail;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in, registration, password recovery, social logins, profile, lifestyles, reviews and push registration. */
public class UsersTest extends AppTestBase {

	/**
	 * Builds a Person with only the id set, for calls whose tests need nothing else of the user.
	 */
	private Person withId(String id) {
		Person person = new Person();
		person.setId(id);
		return person;
	}

	@Test
	public void logInWithPassword() {
		Reply<Person> ok = new Reply<Person>();
		DaoUtil.gmrLogin("giulia@example.com", "giulia123", ok);
		Person giulia = ok.get();
		assertEquals("u2", giulia.getId());
		assertEquals("Giulia Serra", giulia.getNameSurname());
		assertTrue(giulia.isLocalFriend());
		assertEquals(15, giulia.getPrice(), 0);
		assertTrue(giulia.getAvailabilityEvening()[6]);

		Reply<Person> wrong = new Reply<Person>();
		DaoUtil.gmrLogin("giulia@example.com", "nope", wrong);
		assertTrue(wrong.await().failed);
		// The error text is compared exactly, so any change to the server's message fails this
		// test.
		assertEquals("Wrong password", wrong.error);
	}

	@Test
	public void registerRefusesATakenEmail() {
		Reply<Person> ok = new Reply<Person>();
		DaoUtil.gmrRegistration("Ada", "Lovelace", "ada", "ada@example.com", "pw", "pw", "1990-01-01", "", "", "", "", ok);
		Person ada = ok.get();
		assertEquals("ada", ada.getUsernameGMR());
		assertEquals(Person.Type.GUEST, ada.getPersonType());
		// The id the reply carries must match the record the server keeps under the new email,
		// which proves the registration was stored and was not only echoed back.
		assertEquals(ada.getId(), server.user("ada@example.com").optString("id"));

		Reply<Person> taken = new Reply<Person>();
		// Only the email repeats; the name and username differ. This ties the refusal to the
		// email, and it needs the first registration above to have succeeded.
		DaoUtil.gmrRegistration("Ada", "Again", "ada2", "ada@example.com", "pw", "pw", "1990-01-01", "", "", "", "", taken);
		assertTrue(taken.await().failed);
		assertEquals("Email already registered", taken.error);
	}

	@Test
	public void recoverPassword() {
		Reply<Boolean> known = new Reply<Boolean>();
		DaoUtil.recoverPassword("mario@example.com", known);
		// assertTrue takes a boolean, so a null success value would throw a NullPointerException
		// on unboxing rather than fail the assertion.
		assertTrue(known.get());
		Reply<Boolean> unknown = new Reply<Boolean>();
		DaoUtil.recoverPassword("nobody@example.com", unknown);
		assertTrue(unknown.await().failed);
	}

	@Test
	public void facebookLogin() {
		Reply<Person> reply = new Reply<Person>();
		DaoUtil.facebookLogin("anna@example.com", "fb-token", reply);
		assertEquals("u5", reply.get().getId());
		Reply<Person> unknown = new Reply<Person>();
		// The token is the same as in the accepted call, so the refusal here is expected to come
		// from the unknown email.
		DaoUtil.facebookLogin("nobody@example.com", "fb-token", unknown);
		assertTrue(unknown.await().failed);
	}

	@Test
	public void googleLogin() {
		Reply<Person> reply = new Reply<Person>();
		DaoUtil.googleLogin("mario@example.com", "g-token", reply);
		assertEquals("mario.rossi", reply.get().getUsernameGMR());
	}

	@Test
	public void userProfile() {
		Reply<Person> reply = new Reply<Person>();
		DaoUtil.getUserProfile("sara.bianchi", reply);
		Person sara = reply.get();
		assertEquals("u4", sara.getId());
		assertEquals("ITA ENG FRA", sara.getLanguagesString());
		assertEquals("master", sara.getBadgeName());
	}

	@Test
	public void lifestyles() {
		Reply<PersonLifestylesDetail> reply = new Reply<PersonLifestylesDetail>();
		DaoUtil.getUserLifestyles(withId("u2"), reply);
		PersonLifestylesDetail detail = reply.get();
		assertEquals(2, detail.getLifestyles().length);
		assertEquals("Nature", detail.getLifestyles()[1].getTitle());
	}

	@Test
	public void reviews() {
		Reply<ArrayList<MeetingReview>> reply = new Reply<ArrayList<MeetingReview>>();
		DaoUtil.getUserListReviews(withId("u4"), reply);
		ArrayList<MeetingReview> reviews = reply.get();
		assertEquals(1, reviews.size());
		assertEquals("Mario Rossi", reviews.get(0).getFromName());
		assertEquals("2024-05-12T10:00:00.000Z", reviews.get(0).getCreationDate());
		assertEquals(5, reviews.get(0).getRating(), 0);
	}

	@Test
	public void registerForPush() {
		// The assertion first shows that u1 has no stored id, so the later equality can only come
		// from this registration.
		assertNull(server.gcmRegId("u1"));
		Reply<Boolean> reply = new Reply<Boolean>();
		DaoUtil.registerForGcm(withId("u1"), "reg-42", reply);
		assertTrue(reply.get());
		assertEquals("reg-42", server.gcmRegId("u1"));
	}
}
