package com.welvelin.connectivity;

import com.google.android.gms.maps.model.LatLng;
import com.welvelin.fragments.BookAbsFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Message;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.models.ReviewGuest;
import com.welvelin.models.ReviewLocalFriend;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * URLs and POST bodies of the main server and the Places autocomplete API. The base URLs are read
 * at call time from the system properties "welvelin.server" and "welvelin.places".
 */
public class ConnectionUtil
{

	private static final String SERVER_BASE_URL				= "https://www.app-server.example/";
	private static final String PLACES_AUTOCOMPLETE_URL		= "https://maps.googleapis.com/maps/api/place/autocomplete/json";
	// No key is shipped: the stand-in ignores it and the real API refuses an empty one
	private static final String PLACES_API_KEY				= "";

	private static final String API_SEARCH_LOCAL_FRIENDS	= "api/search/localfriends?";
	private static final String API_SEARCH_ACTIVITIES		= "api/search/activities?";
	private static final String API_SEARCH_CITIES			= "api/search/cities?";
	private static final String API_NEAREST_ACTIVITIES		= "api/activities/nearest?";
	private static final String API_ACTIVITY				= "api/activities/get?";
	private static final String API_USER_ACTIVITIES			= "api/users/activities?";
	private static final String API_USER_LIFESTYLES			= "api/users/lifestyles?";
	private static final String API_USER_PROFILE			= "api/users/profile?";
	private static final String API_USER_REVIEWS			= "api/users/reviews?";
	private static final String API_MEETING_PAGES_GUEST		= "api/meetingpages/guest?";
	private static final String API_MEETING_PAGES_ALL		= "api/meetingpages/all?";
	private static final String API_MEETING_PAGE			= "api/meetingpages/get?";
	private static final String API_MEETING_PAGE_MESSAGES	= "api/meetingpages/messages?";
	private static final String API_HOME_FEED				= "api/homefeed?";
	private static final String API_LOGIN					= "api/login";
	private static final String API_LOGIN_FACEBOOK			= "api/login/facebook";
	private static final String API_LOGIN_GOOGLE			= "api/login/google";
	private static final String API_RECOVER_PASSWORD		= "api/password/recover";
	private static final String API_REGISTRATION			= "api/register";
	private static final String API_CREATE_MEETING_PAGE		= "api/meetingpages/create";
	private static final String API_DELETE_MEETING_PAGE		= "api/meetingpages/delete";
	private static final String API_SEND_MESSAGE			= "api/meetingpages/messages/send";
	private static final String API_ADD_ACTIVITY			= "api/meetingpages/activities/add";
	private static final String API_REMOVE_ACTIVITY			= "api/meetingpages/activities/remove";
	private static final String API_PRICE					= "api/meetingpages/price";
	private static final String API_CHECKOUT				= "api/meetingpages/checkout";
	private static final String API_CONFIRM					= "api/meetingpages/confirm";
	private static final String API_REFUSE					= "api/meetingpages/refuse";
	private static final String API_RATE_USER				= "api/users/rate";
	private static final String API_REGISTER_GCM			= "api/users/gcm";

	private static final String PARAM_CITY					= "city=";
	private static final String PARAM_LAT					= "lat=";
	private static final String PARAM_LNG					= "lng=";
	private static final String PARAM_QUERY					= "q=";
	private static final String PARAM_KEY					= "key=";
	private static final String PARAM_USER					= "user=";
	private static final String PARAM_USERNAME				= "username=";
	private static final String PARAM_STATUS				= "status=";
	private static final String PARAM_ID					= "id=";
	private static final String PARAM_INPUT					= "input=";

	private static String getBaseUrl()
	{
		return System.getProperty("welvelin.server", SERVER_BASE_URL);
	}

	// Searches
	public static String getSearchLocalFriendUrl(String city)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), API_SEARCH_LOCAL_FRIENDS, PARAM_CITY, escapeStringParameter(city));
	}

	public static String getSearchLocalFriendUrl(double lat, double lng)
	{
		return String.format(Locale.US, "%s%s%s%f&%s%f", getBaseUrl(), API_SEARCH_LOCAL_FRIENDS, PARAM_LAT, lat, PARAM_LNG, lng);
	}

	public static String getSearchActivitiesUrl(String city)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), API_SEARCH_ACTIVITIES, PARAM_CITY, escapeStringParameter(city));
	}

	public static String getSearchActivitiesUrl(double lat, double lng)
	{
		return String.format(Locale.US, "%s%s%s%f&%s%f", getBaseUrl(), API_SEARCH_ACTIVITIES, PARAM_LAT, lat, PARAM_LNG, lng);
	}

	public static String getNearestActivitiesUrl(double lat, double lng)
	{
		return String.format(Locale.US, "%s%s%s%f&%s%f", getBaseUrl(), API_NEAREST_ACTIVITIES, PARAM_LAT, lat, PARAM_LNG, lng);
	}

	public static String getSearchCitiesUrl(String searchTerm)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), API_SEARCH_CITIES, PARAM_QUERY, escapeStringParameter(searchTerm));
	}

	public static String getGooglePlacesAutocompleteUrl(String placeSearch)
	{
		return String.format(Locale.US, "%s?%s%s&%s%s", System.getProperty("welvelin.places", PLACES_AUTOCOMPLETE_URL)
				, PARAM_INPUT, escapeStringParameter(placeSearch), PARAM_KEY, PLACES_API_KEY);
	}

	// Users and activities
	public static String getUserActivitiesUrl(Person user)
	{
		return getUserUrl(API_USER_ACTIVITIES, user);
	}

	public static String getUserLifestylesUrl(Person user)
	{
		return getUserUrl(API_USER_LIFESTYLES, user);
	}

	public static String getUserListReview(Person user)
	{
		return getUserUrl(API_USER_REVIEWS, user);
	}

	public static String getUserProfile(String usernameGMR)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), API_USER_PROFILE, PARAM_USERNAME, escapeStringParameter(usernameGMR));
	}

	public static String getPersonActivity(String urlSeo)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), API_ACTIVITY, PARAM_ID, escapeStringParameter(urlSeo));
	}

	public static String getHomeFeedUrl(double lat, double lng)
	{
		return String.format(Locale.US, "%s%s%s%f&%s%f", getBaseUrl(), API_HOME_FEED, PARAM_LAT, lat, PARAM_LNG, lng);
	}

	// Meeting pages
	public static String getUserMeetingPagesGuestPendingUrl(Person user)
	{
		return getMeetingPagesGuestUrl(user, MeetingPage.Status.PENDING);
	}

	public static String getUserMeetingPagesGuestPaidUrl(Person user)
	{
		return getMeetingPagesGuestUrl(user, MeetingPage.Status.PAYED);
	}

	public static String getUserMeetingPagesGuestConfirmedUrl(Person user)
	{
		return getMeetingPagesGuestUrl(user, MeetingPage.Status.CONFIRMED);
	}

	public static String getUserMeetingPagesGuestToReviewUrl(Person user)
	{
		return getMeetingPagesGuestUrl(user, MeetingPage.Status.TOREVIEW);
	}

	public static String getUserMeetingPagesGuestFinishedUrl(Person user)
	{
		return getMeetingPagesGuestUrl(user, MeetingPage.Status.FINISHED);
	}

	public static String getAllMeetingPagesUrl(Person user)
	{
		return getUserUrl(API_MEETING_PAGES_ALL, user);
	}

	public static String getMeetingPageUrl(MeetingPage meetingPage, Person user)
	{
		return String.format(Locale.US, "%s%s%s%s&%s%s", getBaseUrl(), API_MEETING_PAGE, PARAM_ID, escapeStringParameter(meetingPage.getId())
				, PARAM_USER, escapeStringParameter(user == null ? "" : user.getId()));
	}

	public static String getMeetingPageMessagesUrl(MeetingPage meetingPage)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), API_MEETING_PAGE_MESSAGES, PARAM_ID, escapeStringParameter(meetingPage.getId()));
	}

	// POST urls
	public static String getGmrLoginPostUrl()
	{
		return getBaseUrl() + API_LOGIN;
	}

	public static String getFacebookLoginPostUrl()
	{
		return getBaseUrl() + API_LOGIN_FACEBOOK;
	}

	public static String getGoogleLoginPostUrl()
	{
		return getBaseUrl() + API_LOGIN_GOOGLE;
	}

	public static String getRecoveryPasswordPostUrl()
	{
		return getBaseUrl() + API_RECOVER_PASSWORD;
	}

	public static String getGmrRegistrationPostUrl()
	{
		return getBaseUrl() + API_REGISTRATION;
	}

	public static String getCreateMeetingPagePostUrl()
	{
		return getBaseUrl() + API_CREATE_MEETING_PAGE;
	}

	public static String getDeleteMeetingPagePostUrl()
	{
		return getBaseUrl() + API_DELETE_MEETING_PAGE;
	}

	public static String getSendMessagePostUrl()
	{
		return getBaseUrl() + API_SEND_MESSAGE;
	}

	public static String getAddActivityPostUrl()
	{
		return getBaseUrl() + API_ADD_ACTIVITY;
	}

	public static String getRemoveActivityPostUrl()
	{
		return getBaseUrl() + API_REMOVE_ACTIVITY;
	}

	public static String getPricePostUrl()
	{
		return getBaseUrl() + API_PRICE;
	}

	public static String getCheckoutTransactionUrl()
	{
		return getBaseUrl() + API_CHECKOUT;
	}

	public static String getConfirmExperiencePostUrl()
	{
		return getBaseUrl() + API_CONFIRM;
	}

	public static String getRefuseExperiencePostUrl()
	{
		return getBaseUrl() + API_REFUSE;
	}

	public static String getRateUser2Url()
	{
		return getBaseUrl() + API_RATE_USER;
	}

	public static String getRegisterForGcmPostUrl()
	{
		return getBaseUrl() + API_REGISTER_GCM;
	}

	// POST bodies
	public static JSONObject getGmrLoginPostBody(String email, String password)
	{
		return toJSON("email", email, "password", password);
	}

	public static JSONObject getFacebookLoginPostBody(String email, String token)
	{
		return toJSON("email", email, "token", token);
	}

	public static JSONObject getGoogleLoginPostBody(String email, String token)
	{
		return toJSON("email", email, "token", token);
	}

	public static JSONObject getRecoveryPasswordPostBody(String email)
	{
		return toJSON("email", email);
	}

	public static JSONObject getGmrRegistrationPostBody(String name, String surname, String username, String email, String password
			, String dateBirth, String referralCode, String fid, String ftoken, String fusername)
	{
		return toJSON("name", name, "surname", surname, "username", username, "email", email, "password", password
				, "date_birth", dateBirth, "referral_code", referralCode, "fid", fid, "ftoken", ftoken, "fusername", fusername);
	}

	public static JSONObject getCreateMeetingPagePostBody(Person guest, Person lf)
	{
		return toJSON("guest", guest.getId(), "insider", lf.getId());
	}

	public static JSONObject getDeleteMeetingPagePostBody(MeetingPage meetingPage)
	{
		return toJSON("id", meetingPage.getId());
	}

	public static JSONObject getSendMessagePostBody(MeetingPage meetingPage, Message message, Person user)
	{
		return toJSON("id", meetingPage.getId(), "userID", user.getId(), "message", message.getMessage(), "userImage", message.getImageUrl());
	}

	public static JSONObject getAddRemoveActivityPostBody(MeetingPage meetingPage, PersonActivity personActivity)
	{
		return toJSON("id", meetingPage.getId(), "activity", personActivity.getId());
	}

	public static JSONObject getPricePostBody(MeetingPage meetingPage, String giftVoucherName)
	{
		return toJSON("id", meetingPage.getId(), "persons", meetingPage.getPersons(), "voucher", giftVoucherName);
	}

	public static JSONObject getCheckoutTransactionPostBody(MeetingPage meetingPage, String authorizationID
			, BookAbsFragment.PaymentType paymentType, String timestamp, String coupon)
	{
		return toJSON("id", meetingPage.getId(), "authorizationID", authorizationID, "paymentType", String.valueOf(paymentType)
				, "date", timestamp, "persons", meetingPage.getPersons(), "voucher", coupon);
	}

	public static JSONObject getConfirmRefuseExperiencePostBody(MeetingPage meetingPage, String timestamp, String reason
			, String meetingPoint, LatLng meetingPointLatLng)
	{
		// Refusing sends no coordinates
		return toJSON("id", meetingPage.getId(), "date", timestamp, "reason", reason, "where", meetingPoint
				, "lat", meetingPointLatLng == null ? null : meetingPointLatLng.latitude
				, "lng", meetingPointLatLng == null ? null : meetingPointLatLng.longitude);
	}

	public static JSONObject getRateLocalFriendPostBody(MeetingPage meetingPage, Person currUser, ReviewLocalFriend review)
	{
		return toJSON("meetingid", meetingPage.getId(), "from", currUser.getId(), "to", meetingPage.getInsider().getId(), "type", "LF"
				, "rating", review.getRate(), "comment", review.getReview(), "ratingActivity", review.getRateActivity()
				, "rateActAuthenticity", review.getRateActAuthenticity(), "rateActLFCompetence", review.getRateLFCompetence()
				, "rateLFEnthusiasm", review.getRateLFEnthusiasm(), "rateLFEngagement", review.getRateLFEngagement()
				, "rateLFReliability", review.getRateLFReliability());
	}

	public static JSONObject getRateGuestPostBody(MeetingPage meetingPage, Person currUser, ReviewGuest review)
	{
		return toJSON("meetingid", meetingPage.getId(), "from", currUser.getId(), "to", meetingPage.getGuest().getId(), "type", "G"
				, "rating", review.getRate(), "comment", review.getReview(), "rateGEnthusiasm", review.getRateGEnthusiasm()
				, "rateGEngagement", review.getRateGEngagement(), "rateGReliability", review.getRateGReliability());
	}

	public static JSONObject getRegisterForGcmPostBody(Person user, String regId)
	{
		return toJSON("userID", user.getId(), "regId", regId);
	}

	private static String getUserUrl(String api, Person user)
	{
		return String.format(Locale.US, "%s%s%s%s", getBaseUrl(), api, PARAM_USER, escapeStringParameter(user.getId()));
	}

	private static String getMeetingPagesGuestUrl(Person user, MeetingPage.Status status)
	{
		return String.format(Locale.US, "%s%s%s%s&%s%s", getBaseUrl(), API_MEETING_PAGES_GUEST, PARAM_USER
				, escapeStringParameter(user.getId()), PARAM_STATUS, status.name());
	}

	/**
	 * A JSON object from name/value pairs; a null value leaves its name out.
	 */
	private static JSONObject toJSON(Object... namesAndValues)
	{
		JSONObject json = new JSONObject();
		try
		{
			for (int i = 0; i < namesAndValues.length; i += 2)
			{
				json.putOpt((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	private static String escapeStringParameter(String value)
	{
		try
		{
			return URLEncoder.encode(value, "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
