/*
 * Robolectric tests that build screens through open, check the texts a user sees, and check the
 * intent the next tap starts. The event test signs in and gets a real feed event from DaoUtil
 * through feedEvent, so EventActivity receives the same object the feed would hand it. The image
 * dialog test feeds synthetic one- and two-finger MotionEvents from touch into the PinchImageView
 * and compares its image matrix before and after the pinch. The tall screen qualifier matters
 * because visibleTexts can only see rows that have been laid out.
 */
package com.welvelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.Event;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.PersonActivity;
import com.welvelin.ui.PinchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event, a web page, About, Discovery and the image dialog. A tall screen shows every row. */
@Config(qualifiers = "h2000dp")
public class PagesTest extends AppTestBase {

	/**
	 * Sets the component on the caller's intent, so any extras the test already put travel with
	 * it. setup runs the activity through create, start and resume, so its views exist and are
	 * visible when this returns.
	 */
	private static <A extends Activity> A open(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The event of the home feed around Rome, as the home feed hands it to EventActivity. */
	private Event feedEvent() {
		// Final so the anonymous listener can add to it. Only the success callback fills it, and
		// the loop below reads it once waitUntil has seen it non-empty.
		final List<HomeFeedItem> feed = new ArrayList<HomeFeedItem>();
		DaoUtil.getHomeFeed(41.9028, 12.4964, new DaoUtil.OnConnectionResponseListener<ArrayList<HomeFeedItem>>() {
			@Override
			public void onConnectionResponseSuccess(ArrayList<HomeFeedItem> items) {
				feed.addAll(items);
			}

			@Override
			public void onConnectionResponseError(String errorMessage) {
				// An error response becomes an AssertionError rather than being dropped silently.
				throw new AssertionError(errorMessage);
			}
		});
		// Waits for the asynchronous response to fill the list before searching it.
		waitUntil(() -> !feed.isEmpty());
		// Takes the first item of type EVENT and casts its object, so an EVENT item must hold an
		// Event. A feed with no such item ends in the AssertionError below.
		for (HomeFeedItem item : feed) {
			if (item.getType() == HomeFeedItem.Type.EVENT) {
				return (Event) item.getObject();
			}
		}
		throw new AssertionError("no event in the feed");
	}

	@Test
	public void eventShowsItsHeaderAndActivitiesAndOpensAMeetingPage() {
		signIn(login("anna@example.com", "anna123"));
		EventActivity activity = open(EventActivity.class, new Intent().putExtra("Event", feedEvent()));

		ListView list = (ListView) activity.findViewById(R.id.listView);
		// containsAll ignores order and extra texts, so header and activity rows only need to be
		// present somewhere among the laid-out rows.
		List<String> texts = visibleTexts(list);
		assertTrue(texts.containsAll(Arrays.asList("Roman summer", "Summer evenings", "Trastevere evening", "Jazz night", "8 tickets left")));
		assertEquals("the header has no event button", View.GONE, list.findViewById(R.id.button).getVisibility());
		boolean dated = false;
		for (String text : texts) {
			// Uses |= so that dated stays true once any row has matched, whatever rows follow.
			dated |= text.matches("Jul 2\\d, 2024");	// the jazz night's date, 21:00 UTC in any zone
		}
		assertTrue(dated);

		// The item click at position 2 must start MeetingPageActivity. The shadow records the
		// intent without launching it, so its extras can be read directly.
		shadowOf(list).performItemClick(2);
		Intent meeting = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeetingPageActivity.class.getName(), meeting.getComponent().getClassName());
		// The meeting page pairs insider u4 with guest u5. The tapped activity travels as a
		// separate SelectedActivity extra.
		MeetingPage page = (MeetingPage) meeting.getSerializableExtra("MeetingPage");
		assertEquals("u4", page.getInsider().getId());
		assertEquals("u5", page.getGuest().getId());
		assertEquals("Jazz night", ((PersonActivity) meeting.getSerializableExtra("SelectedActivity")).getName());
	}

	@Test
	public void webPageShowsItsTitleAndUrl() {
		String url = server.url() + "pages/how-it-works";
		ShowHtmlPageActivity activity = open(ShowHtmlPageActivity.class, new Intent().putExtra("title", "How it works").putExtra("url", url));
		assertEquals("How it works", activity.getTitle().toString());
		// The WebView is taken as the first child of the content frame, so the screen must set it
		// as its whole content view.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// getLastLoadedUrl records what loadUrl received. No page is fetched in the test.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity activity = open(AboutActivity.class, new Intent());
		// Runs the tasks posted to the main looper before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The expected text must match exactly, including its trailing space.
		assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("Version 1.0 (1) "));
	}

	@Test
	public void discoveryListsTheCitiesAndOpensTheSearch() {
		DiscoveryMoreActivity activity = open(DiscoveryMoreActivity.class, new Intent());
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		// Waits for the adapter, then idles the looper so the rows get laid out before
		// visibleTexts reads them.
		waitUntil(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(list).containsAll(Arrays.asList("Cagliari", "Milan", "Rome")));

		// Row 1 is the second city. The search intent must carry that city's name in SearchCity.
		shadowOf(list).performItemClick(1);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Milan", search.getStringExtra("SearchCity"));
	}

	/** A touch of one or two fingers, the two on a line through (300, 150) the given span apart. */
	private static MotionEvent touch(int action, int fingers, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half the span left of x 300 and pointer 1 half the span right of it.
			// For example, span 200 puts them at x 200 and 400. With one finger and span 0, the
			// only pointer is at x 300.
			coords[i].x = 300 + (i == 0 ? -span : span) / 2;
			coords[i].y = 150;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The remaining arguments are metaState 0,
		// buttonState 0, x and y precision 1, and deviceId, edgeFlags, source and flags all 0.
		return MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void imageDialogShowsThePictureWithItsCaptionZoomsAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A 1600 by 800 bitmap goes in, and the checks below expect an 800 by 800 one to be shown:
		// a square with the shorter side.
		ImageDialog dialog = new ImageDialog(activity, Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888), "Poetto at sunset");
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Poetto at sunset", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
		PinchImageView image = (PinchImageView) dialog.findViewById(R.id.image);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(800, shown.getWidth());
		assertEquals(800, shown.getHeight());

		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		// Builds the pinch: first one finger down, then a second pointer down with index 1 shifted
		// into the action, then moves. The span grows from 200 to 300 to 400, so the fingers end
		// twice as far apart as they started.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 300));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 400));
		shadowOf(Looper.getMainLooper()).idle();
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		// MSCALE_X is read from the nine values of Matrix.getValues. The comparison only means
		// something if the view draws through its image matrix, which is why the MATRIX scale type
		// is checked first.
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		assertTrue("the fingers spread, the picture grows", after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X]);

		// Clicking the close view must dismiss the dialog synchronously, since isShowing is
		// checked with no looper idle in between.
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}
}
