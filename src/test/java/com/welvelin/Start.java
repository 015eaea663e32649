/*
 * Launches the app as a user would and reports where it settles, without asserting anything. A
 * local AppServer is started and the settings are pointed at it before the splash activity is
 * built. Screens are then followed until none starts another, and the last screen's class and
 * visible texts are printed.
 */
package com.welvelin;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: `mvn -q test -Dtest=Start`. It starts the server stand-in, points the settings at
 * it, opens the launcher activity as a user does and follows the app to the screen it reaches, then prints
 * that screen's activity and visible texts. (Not a test: surefire runs it only when named.)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		AppServer server = AppServer.start();
		server.pointSettingsHere();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Each pass gives timed work, such as the splash delay, two simulated seconds to fire
		// before follow is asked; a null from follow is the only way out of the loop.
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Activity next = AppTestBase.follow(screen);
			if (next == null) {
				break;
			}
			screen = next;
		}
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppTestBase.visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		server.stop();
	}
}
