/*
 * Most methods build an explicit Intent for one screen, attach models and strings as extras under
 * fixed keys such as MeetingPage, Person, Event and Section, and start it from the given activity.
 * These keys must match what each target activity reads. Methods taking a request code use
 * startActivityForResult, so the outcome arrives in the caller's onActivityResult. logout clears
 * stored preferences through AppSettings before restarting at the login screen.
 */
package com.welvelin.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.welvelin.AboutActivity;
import com.welvelin.BookActivity;
import com.welvelin.DiscoveryMoreActivity;
import com.welvelin.EventActivity;
import com.welvelin.LFConfirmExperienceActivity;
import com.welvelin.LoginTutorialActivity;
import com.welvelin.MainActivity;
import com.welvelin.MeetingPageActivity;
import com.welvelin.PersonInfoActivity;
import com.welvelin.R;
import com.welvelin.RateExperienceActivity;
import com.welvelin.SearchActivity;
import com.welvelin.ShowHtmlPageActivity;
import com.welvelin.car.CarRecommendationActivity;
import com.welvelin.models.Event;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;

/**
 * This helper should be used to open the appropriated
 * activity with a set of information.
 */
public class Navigator {

	/**
	 * Start MeetingPageActivity with a new meeting page for the given guest and insider
	 * @param activity
	 * @param person
	 * @param suggestedBy
	 */
	public static void openMeetingPage(Activity activity, Person person, Person suggestedBy) {
		// suggestedBy becomes the insider and person the guest; no activity or section is
		// preselected.
		MeetingPage meetingPage = new MeetingPage();
		meetingPage.setInsider(suggestedBy);
		meetingPage.setGuest(person);
		openMeetingPage(activity, meetingPage, null, null);
	}

	public static void openMeetingPage(Activity activity, MeetingPage meetingPage) {
		openMeetingPage(activity, meetingPage, null, null);
	}
	
	public static void openMeetingPage(Activity activity, MeetingPage meetingPage, String section) {
		openMeetingPage(activity, meetingPage, null, section);
	}
	
	public static void openMeetingPage(Activity activity, MeetingPage meetingPage, PersonActivity selectedPersonActivity) {
		openMeetingPage(activity, meetingPage, selectedPersonActivity, null);
	}
	
	/**
	 * Every shorter overload ends here; null selection or section are still put as extras, so the
	 * receiver reads null for them.
	 */
	public static void openMeetingPage(Activity activity, MeetingPage meetingPage, PersonActivity selectedPersonActivity, String section) {
		Intent i = new Intent(activity, MeetingPageActivity.class);
		i.putExtra("MeetingPage", meetingPage);
		i.putExtra("SelectedActivity", selectedPersonActivity);
		i.putExtra("Section", section);
		activity.startActivity(i);
	}

	/**
	 * actionRequest comes back as requestCode in the caller's onActivityResult.
	 */
	public static void openBookPage(Activity context, MeetingPage meetingPage, int actionRequest) {
        Intent i = new Intent(context, BookActivity.class);
		i.putExtra("MeetingPage", meetingPage);
        context.startActivityForResult(i, actionRequest);
	}
	
	public static void openLFConfirmExperiencePage(Activity activity, MeetingPage meetingPage, int actionRequest) {
        Intent i = new Intent(activity, LFConfirmExperienceActivity.class);
		i.putExtra("MeetingPage", meetingPage);
		activity.startActivityForResult(i, actionRequest);
	}
	
	
	/**
	 * Navigator to SearchActivity passing empty city, so this field needs to be filled in
	 * @param activity
	 */
	public static void openSearchPage(Activity activity) {
		openSearchPage(activity, "");
	}
	
	public static void openSearchPage(Activity activity, String city) {
		Intent i = new Intent(activity, SearchActivity.class);
		i.putExtra("SearchCity", city);
		activity.startActivity(i);
	}

	public static void openEditProfile(Activity activity) {
		// Opens the account settings page in the in-app HTML viewer, passing through the site's
		// login, which is given the settings path as returnUrl.
		openHtmlPage(activity, activity.getString(R.string.edit_profile), "https://www.travelapp.example/mobile/login?returnUrl=/mobile/settings/account");
	}
	
	/**
	 * The keys title and url must match what ShowHtmlPageActivity reads.
	 */
	public static void openHtmlPage(Activity activity, String title, String url) {
		Intent html = new Intent(activity, ShowHtmlPageActivity.class);
		html.putExtra("title", title);
		html.putExtra("url", url);
		activity.startActivity(html);
	}

	public static void openPersonInfo(Activity activity, Person person) {
		Intent personInfo = new Intent(activity, PersonInfoActivity.class);
		personInfo.putExtra("Person", person);
		activity.startActivity(personInfo);
	}
	
	public static void openEvent(Activity activity, Event event) {
		Intent eventActivity = new Intent(activity, EventActivity.class);
		eventActivity.putExtra("Event", event);
		activity.startActivity(eventActivity);
	}
	
	public static void openDiscoveryMoreActivity(Activity activity) {
		Intent i = new Intent(activity, DiscoveryMoreActivity.class);
		activity.startActivity(i);
	}
	
	public static void openAboutActivity(Activity activity) {
		Intent i = new Intent(activity, AboutActivity.class);
		activity.startActivity(i);
	}
	
	public static void openLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginTutorialActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so Back
        // from login cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
	}
	
	public static void openMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// No flags, so the main screen is pushed on top of the current back stack.
		activity.startActivity(intent);
	}
	
	public static void openRateExperience(Activity activity, MeetingPage meetingPage) {
		Intent intent = new Intent(activity, RateExperienceActivity.class);
		intent.putExtra("MeetingPage", meetingPage);
		activity.startActivity(intent);
	}
	
	/**
	 * Same extra as openRateExperience; action is the request code returned to onActivityResult.
	 */
	public static void openRateExperienceWithResult(Activity activity, MeetingPage meetingPage, int action) {
		Intent intent = new Intent(activity, RateExperienceActivity.class);
		intent.putExtra("MeetingPage", meetingPage);
		activity.startActivityForResult(intent, action);
	}
	
	public static void openCarRecommendationPage (Activity activity) {
		Intent intent = new Intent(activity, CarRecommendationActivity.class);
		activity.startActivity(intent);
	}

    public static void logout(FragmentActivity activity) {
        AppSettings appSettings = new AppSettings(activity);
        // Cleared first, so no saved user or GCM data remains when the login screen starts.
        appSettings.clearAllPreferences();
        openLoginActivity(activity);
    }
}
