/*
 * Robolectric tests of GCM push handling. push sends the RECEIVE broadcast that the manifest's
 * receiver handles, takes the service it started, runs GcmIntentService by hand, and waits until
 * the wake lock is released. Each NotificationType is posted under its ordinal as id, and text
 * reads it back. openLink resolves a view intent through the package manager, requires
 * SplashActivity as the target, and follows it to the screen it opens. The tests cover device
 * registration on login and its clearing on logout, every push type, unknown types, a Turkish
 * default locale, the chat refresh broadcast and the tap on a notification.
 */
package com.welvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welvelin.connectivity.DaoUtil;
import com.welvelin.connectivity.Reply;
import com.welvelin.gcm.GcmIntentService;
import com.welvelin.gcm.GcmIntentService.NotificationType;
import com.welvelin.gcm.GcmRegistrationHelper;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Message;
import com.welvelin.models.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, the pushes through the receiver, the chat refresh and the tap. */
public class PushTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads what the app posted through the system NotificationManager, shared by every helper and
	 * test in this class.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * A push as GCM delivers it: the broadcast to the manifest's receiver, then the service it
	 * started, run until it releases the receiver's wake lock.
	 */
	private void push(String type, String actionUrl) {
		// The extras form the push payload. type picks the notification, sender_name and message
		// fill its text, and action_url is the link a tap on it opens.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.welvelin")
				.putExtra("type", type).putExtra("sender_name", "Giulia").putExtra("message", "See you at six")
				.putExtra("action_url", actionUrl));
		// Idling delivers the broadcast, and the receiver must then have started a service,
		// otherwise the assertion below fails.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver started no service", started);
		// startCommand with flags 0 and start id 1 runs the service on the intent the receiver
		// started. The wait afterwards ends once the receiver's wake lock is no longer held.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
		waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private String text(NotificationType type) {
		// Looks the notification up by the type's ordinal. A type that posted nothing, or one that
		// was cancelled, gives null rather than throwing.
		Notification notification = notifications.getNotification(type.ordinal());
		return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
	}

	/** Opens a link as the system does: in the activity the manifest routes it to. */
	private Activity openLink(Intent view) {
		// The link must resolve to SplashActivity through the manifest's intent filters. The
		// resolved class name is then set on the intent so it can be built directly.
		ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
		assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
		view.setClassName(app, target.activityInfo.name);
		return follow(Robolectric.buildActivity(SplashActivity.class, view).setup().get());
	}

	@Test
	public void loginRegistersTheDeviceAndLogoutClearsIt() {
		Person mario = signIn(login("mario@example.com", "mario123"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Registration finishes asynchronously on two sides. First the server holds an id for u1,
		// then the local preferences hold that same id.
		waitUntil(() -> server.gcmRegId("u1") != null);
		SharedPreferences gcm = GcmRegistrationHelper.getGCMPreferences(app);
		waitUntil(() -> gcm.contains("registration_id"));
		assertEquals(server.gcmRegId(mario.getId()), gcm.getString("registration_id", null));

		// Drawer row 0 leads to the signed-in user's profile, which is where the logout item is.
		ListView drawer = (ListView) main.getNavigationDrawerFragment().getView();
		shadowOf(drawer).performItemClick(0);
		Activity profile = follow(main);
		shadowOf(profile).clickMenuItem(R.id.action_logout);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout must empty the GCM preferences entirely, not just remove the id.
		waitUntil(() -> gcm.getAll().isEmpty());
		assertEquals(LoginTutorialActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachPushTypeShowsItsNotification() {
		for (NotificationType type : NotificationType.values()) {
			if (type != NotificationType.UNDEFINED) {
				push(type.name().toLowerCase(), "welvelin://meetingpage/mp1");
				String text = text(type);
				assertNotNull(type + " shows nothing", text);
				// GENERIC shows the message itself, while every other type must name the sender.
				assertTrue(type + ": " + text, text.contains(type == NotificationType.GENERIC ? "See you at six" : "Giulia"));
			}
		}
		// Each type other than UNDEFINED left its own notification, eight in all, so no type
		// replaced another's.
		assertEquals(8, notifications.size());
		// An unknown type and a missing type must add no notification, so the count stays at
		// eight.
		push("party", "welvelin://meetingpage/mp1");
		push(null, "welvelin://meetingpage/mp1");
		assertEquals(8, notifications.size());

		// on a phone in Turkish, where "confirm" upper-cases to "CONFİRM" with a dotted capital
		Locale language = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			push("confirm", "welvelin://meetingpage/mp1");
			assertNotNull(text(NotificationType.CONFIRM));
		} finally {
			Locale.setDefault(language);
		}
	}

	@Test
	public void chatPushRefreshesTheOpenChat() {
		signIn(login("mario@example.com", "mario123"));
		// The chat link opens through SplashActivity. The wait is for an earlier message, so the
		// chat has loaded before anything is sent.
		Activity chat = openLink(new Intent(Intent.ACTION_VIEW, Uri.parse("welvelin://meetingpage/mp1/chat")));
		View root = chat.getWindow().getDecorView();
		waitUntil(() -> visibleTexts(root).contains("Sure, in Piazza Yenne!"));

		// Giulia answers from her phone; her message reaches mario's open chat with the push
		Person giulia = new Person();
		giulia.setId("u2");
		MeetingPage page = new MeetingPage();
		page.setId("mp1");
		Message message = new Message();
		message.setMessage("I am on my way");
		Reply<Boolean> sent = new Reply<Boolean>();
		DaoUtil.sendMessage(page, message, giulia, sent);
		// get is called before the push, so the new message is stored on the server before the
		// chat is told to refresh.
		sent.get();
		// Sending alone must not reach the open screen; only the push brings the new message in.
		assertFalse(visibleTexts(root).contains("I am on my way"));
		push("chat", "welvelin://meetingpage/mp1/chat");
		waitUntil(() -> visibleTexts(root).contains("I am on my way"));
		Intent refresh = null;
		// Keeps the last REFRESH_CHAT_ACTION broadcast. If none was sent, refresh stays null and
		// the next line throws.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if (GcmIntentService.REFRESH_CHAT_ACTION.equals(broadcast.getAction())) {
				refresh = broadcast;
			}
		}
		assertEquals("the chat goes to this app alone", app.getPackageName(), refresh.getPackage());
		// With the chat open, the chat notification is cancelled rather than left showing.
		assertNull("the open chat clears its notification", text(NotificationType.CHAT));
	}

	@Test
	public void tappingANotificationOpensItsLink() throws Exception {
		signIn(login("mario@example.com", "mario123"));
		push("confirm", "welvelin://meetingpage/mp3/profile");
		PendingIntent tap = notifications.getNotification(NotificationType.CONFIRM.ordinal()).contentIntent;
		// Sending the content intent records the activity it starts. That intent is then routed
		// like a link, through SplashActivity to the meeting page and its section.
		tap.send();
		Activity page = openLink(shadowOf(app).getNextStartedActivity());
		assertEquals(MeetingPageActivity.class, page.getClass());
		assertEquals("mp3", ((MeetingPage) page.getIntent().getSerializableExtra("MeetingPage")).getId());
		assertEquals("profile", page.getIntent().getStringExtra("Section"));
	}
}
