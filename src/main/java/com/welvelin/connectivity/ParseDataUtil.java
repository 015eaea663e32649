/*
 * Turns JSON from the server, and a Google Places prediction response, into the app's model
 * objects. Each single-object parser creates an empty model, fills it field by field with org.json
 * getters, and catches every exception. A missing required field therefore stops the filling but
 * the partly filled object is still returned, except in getMeetingPageFromJson, which returns null
 * instead. Each array parser loops over its input calling the matching single-object parser, and
 * returns an empty array or list if the loop throws. Parsers nest: a meeting page holds two
 * persons and an activity list, a home feed item dispatches on its type string to the city,
 * person, activity, link or event parser, and an event holds activities.
 */
package com.welvelin.connectivity;

import android.util.Log;

import com.welvelin.models.City;
import com.welvelin.models.Event;
import com.welvelin.models.GooglePlace;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.HomeFeedLink;
import com.welvelin.models.Lifestyle;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.MeetingPagePrice;
import com.welvelin.models.MeetingReview;
import com.welvelin.models.Message;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.models.PersonLifestylesDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static parsers; nothing is shared between calls, so the methods can be
 * called in any order.
 */
public final class ParseDataUtil {
	
	/**
	 * Return a Person object from his JSON
	 * @param personJson the JSON containing person data
	 * @return the parsed Person
	 */
	public static Person getPersonFromJson(JSONObject personJson){
		// Created before the try so that a partly filled Person is returned when a required key is
		// missing or the input is null.
		Person person = new Person();
		
		try {
			// Accepts either "id" or "_id", preferring "id" when both exist; with neither, the id
			// keeps the Person default and parsing goes on.
			if(personJson.has("id")){
				person.setId(personJson.getString("id"));
			}else if(personJson.has("_id")){
				person.setId(personJson.getString("_id"));
			}
			// Each getString here throws when its key is missing, which jumps to the outer catch
			// and leaves every later field at its default.
			person.setUsernameGMR(personJson.getString("usernameGMR"));
			person.setEmail(personJson.getString("email"));
			person.setName(personJson.getString("name"));
			person.setSurname(personJson.getString("surname"));
			person.setLocation(personJson.getString("location"));
			person.setImageUrl(personJson.getString("img_file"));
			
			// Nested try so that a missing or malformed "latlng" only skips the coordinates and
			// parsing continues; if "lat" succeeds and "long" fails, only the latitude is set.
			try {
				person.setLat(personJson.getJSONObject("latlng").getDouble("lat"));
				person.setLon(personJson.getJSONObject("latlng").getDouble("long"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Unlike the coordinates, a missing "online", "rating", "lifestyles" or "languages"
			// aborts the rest of the parse, including price, type and availability.
			person.setOnline(personJson.getBoolean("online"));
			person.setRating(personJson.getDouble("rating"));
			JSONArray lifestyles = personJson.getJSONArray("lifestyles");
			for (int i = 0; i < lifestyles.length(); i++) {
				person.addLifestyle(lifestyles.getString(i));
			}
			JSONArray languages = personJson.getJSONArray("languages");
			for (int i = 0; i < languages.length(); i++) {
				person.addLanguage(languages.getString(i));
			}
			// Optional fields: price falls back to 5 and currency to "EUR" when absent; optInt
			// gives age 0 and optString gives an empty badge URL.
			person.setPrice(personJson.optDouble("price", 5));
			person.setCurrency(personJson.optString("currency", "EUR"));
			person.setAge(personJson.optInt("age"));
			person.setBadgeUrl(personJson.optString("badgeUrl"));
			person.setBadgeName(personJson.optString("badgeName", ""));
			// Case-insensitive: "guest" gives GUEST, "lf" gives LOCAL_FRIEND, any other value
			// UNDEFINED; a missing "type" throws, so the type stays unset and the availability
			// arrays are skipped.
			if(personJson.getString("type").equalsIgnoreCase("GUEST")){
				person.setPersonType(Person.Type.GUEST);
			} else if(personJson.getString("type").equalsIgnoreCase("LF")){
				person.setPersonType(Person.Type.LOCAL_FRIEND);
			}else {
				person.setPersonType(Person.Type.UNDEFINED);
			}
			
			// optJSONArray returns null when the key is absent, and the null check in the loop
			// condition then skips the loop; element i is written into slot i of the array the
			// getter returns, so the JSON array must not be longer than that array.
			JSONArray availabilityMorning = personJson.optJSONArray("availability_morning");
			for (int i = 0; availabilityMorning != null && i < availabilityMorning.length(); i++) {
				person.getAvailabilityMorning()[i] = availabilityMorning.getBoolean(i);
			}
			
			JSONArray availabilityAfternoon = personJson.optJSONArray("availability_afternoon");
			for (int i = 0; availabilityAfternoon != null && i < availabilityAfternoon.length(); i++) {
				person.getAvailabilityAfternoon()[i] = availabilityAfternoon.getBoolean(i);
			}
			
			JSONArray availabilityEvening = personJson.optJSONArray("availability_evening");
			for (int i = 0; availabilityEvening != null && i < availabilityEvening.length(); i++) {
				person.getAvailabilityEvening()[i] = availabilityEvening.getBoolean(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return person;
	}
	
	/**
	 * Return a list of persons from their JSONArray
	 * @param personsJsonArray the JSONArray containing persons data
	 * @return the array of parsed Persons
	 */
	public static Person[] getPersonsFromJsonArray(JSONArray personsJsonArray){
		// Element parse failures are caught inside getPersonFromJson, so this catch only runs when
		// an element is not an object or the input is null, and then all parsed persons are
		// dropped for an empty array.
		Person[] persons;
		
		try {
			persons = new Person[personsJsonArray.length()];
			for (int i = 0; i < personsJsonArray.length(); i++) {
				persons[i] = getPersonFromJson(personsJsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			persons = new Person[0];
		}
		
		return persons;
	}
	
	/**
	 * Return a list of personActivities from their JSONArray
	 * @param personsActivitiesJsonArray the JSONArray containing personActivities data
	 * @return the list of parsed PersonActivity
	 */
	public static ArrayList<PersonActivity> getPersonsActivitiesFromJsonArray(JSONArray personsActivitiesJsonArray){
		ArrayList<PersonActivity> personsActivities;
		
		try {
			// Same pattern as the person array: getPersonActivityFromJson never throws, so only a
			// non-object element or null input empties the list.
			personsActivities = new ArrayList<PersonActivity>();
			for (int i = 0; i < personsActivitiesJsonArray.length(); i++) {
				personsActivities.add(getPersonActivityFromJson(personsActivitiesJsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			personsActivities = new ArrayList<PersonActivity>();
		}
		
		return personsActivities;
	}
	
	/**
	 * Return a PersonActivity Object from his JSON
	 * @param activityJson the JSON containing PersonActivity data
	 * @return the parsed PersonActivity
	 */
	public static PersonActivity getPersonActivityFromJson(JSONObject activityJson){
		PersonActivity personActivity = new PersonActivity();
		
		try {
			// Uses "id" when present, otherwise "_id"; with neither, getString throws and no field
			// at all is set.
			personActivity.setId(activityJson.has("id")?activityJson.getString("id"):activityJson.getString("_id"));
			personActivity.setHours(activityJson.getDouble("hours"));
			personActivity.setUsernameId(activityJson.optString("username"));
			personActivity.setNameIt(activityJson.getString("name"));
			personActivity.setNameEn(activityJson.getString("nameEN"));
			personActivity.setDescriptionIt(activityJson.getString("description_it"));
			personActivity.setDescriptionEn(activityJson.getString("description_en"));
			personActivity.setCity(activityJson.getString("placeName"));
			personActivity.setAddress(activityJson.getString("address"));
			personActivity.setImageUrl(activityJson.optString("img_file"));
			personActivity.setCategory(activityJson.getString("category"));
			personActivity.setCategoryImg(activityJson.optString("categoryImg"));
			personActivity.setUpTo(activityJson.getInt("upto"));
			personActivity.setMinGuests(activityJson.getInt("minGuests"));
			personActivity.setAdditionalPriceIt(activityJson.getString("additionalPrice"));
			personActivity.setAdditionalPriceEn(activityJson.getString("additionalPriceEN"));
			personActivity.setTags(activityJson.getString("tags"));
			personActivity.setFromPrice(activityJson.getDouble("from"));
			personActivity.setUserProfilePhoto(activityJson.optString("userProfilePhoto"));
			personActivity.setNameUser(activityJson.optString("nameUser"));
			personActivity.setSpecificDate(activityJson.optString("specificDate"));
			// When absent, ticketsLeft defaults to -1 and both rates to 0.
			personActivity.setTicketsLeft(activityJson.optDouble("ticketsLeft", -1));
			personActivity.setInformativeRate(activityJson.optDouble("informativeRate", 0));
			personActivity.setSocialRate(activityJson.optDouble("socialRate",0));
			personActivity.setHowIt(activityJson.optString("how_it"));
			personActivity.setHowEn(activityJson.optString("how_en"));
			personActivity.setWhyIt(activityJson.optString("why_it"));
			personActivity.setWhyEn(activityJson.optString("why_en"));
			personActivity.setWhenIt(activityJson.optString("when_it"));
			personActivity.setWhenEn(activityJson.optString("when_en"));
			personActivity.setToKnowIt(activityJson.optString("toKnow_it"));
			personActivity.setToKnowEn(activityJson.optString("toKnow_en"));
			
			
			
			// Case-insensitive match on "STANDARD", "EVENT" or "ONE_SHOT"; a missing key or any
			// other value gives UNDEFINED rather than an exception.
			if(activityJson.has("activityType") && activityJson.getString("activityType").equalsIgnoreCase("STANDARD")){
				personActivity.setActivityType(PersonActivity.ActivityType.STANDARD);
			} else if(activityJson.has("activityType") && activityJson.getString("activityType").equalsIgnoreCase("EVENT")){
				personActivity.setActivityType(PersonActivity.ActivityType.EVENT);
			} else if(activityJson.has("activityType") && activityJson.getString("activityType").equalsIgnoreCase("ONE_SHOT")){
				personActivity.setActivityType(PersonActivity.ActivityType.ONE_SHOT);
			} else {
				personActivity.setActivityType(PersonActivity.ActivityType.UNDEFINED);
			}
			
			// On any failure both coordinates are replaced, even if the latitude was already set.
			// Math.random()/100 lies in [0, 0.01), so latitude falls in [39.2, 39.21) and
			// longitude in [9.1, 9.11); a random value of 0.5 gives about 39.205.
			try {
				personActivity.setLat(activityJson.getJSONObject("latlng").getDouble("lat"));
				personActivity.setLon(activityJson.getJSONObject("latlng").getDouble("long"));
			} catch (Exception e) {
				// No coordinates: place the activity at a random point near a default location
				personActivity.setLat(39.2f+Math.random()/100);
				personActivity.setLon(9.1f+(Math.random()/100));
			}
			
			// Optional list; an absent key leaves the activity's image list as the model created
			// it.
			JSONArray additionalServiceImg = activityJson.optJSONArray("additionalServiceImg");
			for (int i = 0; additionalServiceImg != null && i < additionalServiceImg.length(); i++) {
				personActivity.addAdditionalServiceImg(additionalServiceImg.getString(i));
			}
			
			// "availability_day" fills the week array and "availability_month" the month array,
			// element i into slot i, so each JSON array must fit the array its getter returns.
			JSONArray availabilityWeek = activityJson.optJSONArray("availability_day");
			for (int i = 0; availabilityWeek != null && i < availabilityWeek.length(); i++) {
				personActivity.getAvailabilityWeek()[i] = availabilityWeek.getBoolean(i);
			}
			
			JSONArray availabilityMonth = activityJson.optJSONArray("availability_month");
			for (int i = 0; availabilityMonth != null && i < availabilityMonth.length(); i++) {
				personActivity.getAvailabilityMonth()[i] = availabilityMonth.getBoolean(i);
			}
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return personActivity;
	}
	
	/**
	 * Return a list of meetingPages from their JSONArray
	 * @param personsMeetingPagesJsonArray the JSONArray containing meetingPages data
	 * @return the list of parsed meetingPage
	 */
	public static ArrayList<MeetingPage> getMeetingPagesFromJsonArray(JSONArray personsMeetingPagesJsonArray){
		// Keeps only non-null pages, because getMeetingPageFromJson returns null on failure. The
		// catch runs only for a non-object element or null input and drops every page parsed so
		// far.
		ArrayList<MeetingPage> personsMeetingPages;
		
		try {
			personsMeetingPages = new ArrayList<MeetingPage>();
			MeetingPage mp;
			for (int i = 0; i < personsMeetingPagesJsonArray.length(); i++) {
				mp = getMeetingPageFromJson(personsMeetingPagesJsonArray.getJSONObject(i));
				if(mp != null){
					personsMeetingPages.add(mp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			personsMeetingPages = new ArrayList<MeetingPage>();
		}
		
		return personsMeetingPages;
	}
	
	/**
	 * Return a MeetingPage object from his JSON
	 * @param meetingPageJson the JSON containing MeetingPage data
	 * @return the parsed MeetingPage, or null if parsing fails
	 */
	public static MeetingPage getMeetingPageFromJson(JSONObject meetingPageJson){
		// Starts null and is set back to null on any failure, so callers get either a fully parsed
		// page or null, never a partial one.
		MeetingPage meetingPage = null;
		
		try {
			
			meetingPage = new MeetingPage();
			// Logs the raw JSON at debug level before any field is read.
			Log.d("getPersonMeetingPageFromJson", "getPersonMeetingPageFromJson meetingPageJson "+meetingPageJson.toString());
			
			// Only "id" is accepted here; there is no "_id" fallback as in the person and activity
			// parsers.
			meetingPage.setId(meetingPageJson.getString("id"));
			// getPersonFromJson does not throw for an object, but getJSONObject throws when
			// "guest" or "insider" is missing, which makes the whole page null.
			meetingPage.setGuest(getPersonFromJson(meetingPageJson.getJSONObject("guest")));
			meetingPage.setInsider(getPersonFromJson(meetingPageJson.getJSONObject("insider")));
			meetingPage.setPriceG(meetingPageJson.getDouble("price"));
			// optDouble without a fallback yields NaN when "priceLF" is absent, while "price" is
			// required.
			meetingPage.setPriceLF(meetingPageJson.optDouble("priceLF"));
			meetingPage.setWhen(meetingPageJson.getString("when"));
			meetingPage.setDate(meetingPageJson.optString("date"));
			meetingPage.setLocation(meetingPageJson.getString("where"));
			meetingPage.setPersons(meetingPageJson.getInt("persons"));
			meetingPage.setHours(meetingPageJson.getDouble("hours"));
			meetingPage.setRatingG(meetingPageJson.optDouble("ratingG", 0));
			meetingPage.setRatingLF(meetingPageJson.optDouble("ratingLF", 0));
			// Failures inside the activity list give an empty or shorter list, never a null page;
			// only a missing "activities" key nulls the page.
			meetingPage.setSelectedActivities(getPersonsActivitiesFromJsonArray(meetingPageJson.getJSONArray("activities")));
			// Case-insensitive mapping to the seven statuses, with "PAYED" spelled as the data
			// sends it; an unknown value gives UNDEFINED, and a missing "status" makes the page
			// null.
			if(meetingPageJson.getString("status").equalsIgnoreCase("OPEN")){
				meetingPage.setStatus(MeetingPage.Status.OPEN);
			} else if(meetingPageJson.getString("status").equalsIgnoreCase("PENDING")){
				meetingPage.setStatus(MeetingPage.Status.PENDING);
			} else if(meetingPageJson.getString("status").equalsIgnoreCase("PAYED")){
				meetingPage.setStatus(MeetingPage.Status.PAYED);
			} else if(meetingPageJson.getString("status").equalsIgnoreCase("CONFIRMED")){
				meetingPage.setStatus(MeetingPage.Status.CONFIRMED);
			} else if(meetingPageJson.getString("status").equalsIgnoreCase("REFUSED")){
				meetingPage.setStatus(MeetingPage.Status.REFUSED);
			} else if(meetingPageJson.getString("status").equalsIgnoreCase("TOREVIEW")){
				meetingPage.setStatus(MeetingPage.Status.TOREVIEW);
			} else if(meetingPageJson.getString("status").equalsIgnoreCase("FINISHED")){
				meetingPage.setStatus(MeetingPage.Status.FINISHED);
			} else {
				meetingPage.setStatus(MeetingPage.Status.UNDEFINED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			meetingPage = null;
		}
		
		return meetingPage;
	}
	
	/**
	 * Return a PersonLifestylesDetail from his JSON
	 * @param personsLifestylesJson the JSON containing PersonLifestylesDetail data 
	 * @return the parsed PersonLifestylesDetail
	 */
	public static PersonLifestylesDetail getPersonsLifestylesFromJson(JSONObject personsLifestylesJson){
		// Returned even on failure, so callers may get a detail with bios set but no lifestyles.
		PersonLifestylesDetail personLifestylesDetail = new PersonLifestylesDetail();
		
		try {
			personLifestylesDetail.setBioIt(personsLifestylesJson.getString("bio_it"));
			personLifestylesDetail.setBioEn(personsLifestylesJson.getString("bio_en"));
			JSONArray lifestylesJsonArray = personsLifestylesJson.getJSONArray("lifestyles");
			// The array is filled completely before being handed over, so a failure in any element
			// means setLifestyles is never called.
			Lifestyle[] lifestyleArray = new Lifestyle[lifestylesJsonArray.length()];
			for (int i = 0; i < lifestylesJsonArray.length(); i++) {
				lifestyleArray[i] = new Lifestyle();
				// Each element's "category" becomes the title, "description" the Italian text and
				// "description_en" the English one; all four keys are required.
				lifestyleArray[i].setTitle(lifestylesJsonArray.getJSONObject(i).getString("category"));
				lifestyleArray[i].setImageUrl(lifestylesJsonArray.getJSONObject(i).getString("img_file"));
				lifestyleArray[i].setDescriptionIt(lifestylesJsonArray.getJSONObject(i).getString("description"));
				lifestyleArray[i].setDescriptionEn(lifestylesJsonArray.getJSONObject(i).getString("description_en"));
			}
			personLifestylesDetail.setLifestyles(lifestyleArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return personLifestylesDetail;
	}
	
	
	/**
	 * Return a list of messages from his JSONArray
	 * @param messagesJsonArray JSONArray containing messages data 
	 * @return the array of parsed messages
	 */
	public static Message[] getMessagesFromJsonArray(JSONArray messagesJsonArray){
		Message[] messages;
		
		try {
			// Sized from the input up front; a non-object element or null input replaces the whole
			// result with an empty array.
			messages = new Message[messagesJsonArray.length()];
			for (int i = 0; i < messagesJsonArray.length(); i++) {
				messages[i] = getMessageFromJson(messagesJsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages = new Message[0];
		}
		
		return messages;
	}
	
	/**
	 * Return a message from his JSON
	 * @param messageJson the JSON containing message data
	 * @return the parsed message
	 */
	public static Message getMessageFromJson(JSONObject messageJson){
		// A missing key stops the remaining setters, so the message may lack its text, image or
		// user id.
		Message message = new Message();
		try {
			// Logs the raw JSON at debug level first.
			Log.d("getMessageFromJson", "getMessageFromJson messageJson "+messageJson.toString());
			message.setId(messageJson.getString("id"));
			message.setMessage(messageJson.getString("message"));
			message.setImageUrl(messageJson.getString("userImage"));
			message.setUserId(messageJson.getString("userID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Return a list of homeFeedItems from his JSON array
	 * @param itemsJsonArray the JSON array 
	 * @return the list of parsed items
	 */
	public static ArrayList<HomeFeedItem> getHomeFeedItemsFromJsonArray(JSONArray itemsJsonArray){
		ArrayList<HomeFeedItem> items;
		
		try {
			// Items that fail internally are still added, possibly with no type or object; only a
			// non-object element empties the list.
			items = new ArrayList<HomeFeedItem>();
			for (int i = 0; i < itemsJsonArray.length(); i++) {
				items.add(getHomeFeedItemFromJson(itemsJsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			items = new ArrayList<HomeFeedItem>();
		}
		
		
		return items;
	}
	
	/**
	 * Return a HomeFeedItem from his JSON
	 * @param itemJson the JSON containing HomeFeedItem data 
	 * @return the parsed HomeFeedItem
	 */
	public static HomeFeedItem getHomeFeedItemFromJson(JSONObject itemJson){
		HomeFeedItem item = new HomeFeedItem();
		
		try {
			// The payload key matches the type in lower case: "city", "lf", "activity", "link" or
			// "event". The type is set before the payload is read, so a missing payload leaves a
			// typed item with no object.
			if(itemJson.getString("type").equalsIgnoreCase("CITY")){
				item.setType(HomeFeedItem.Type.CITY);
				item.setObject(getCityFromJson(itemJson.getJSONObject("city")));
			} else if(itemJson.getString("type").equalsIgnoreCase("LF")){
				item.setType(HomeFeedItem.Type.LF);
				item.setObject(getPersonFromJson(itemJson.getJSONObject("lf")));
			} else if(itemJson.getString("type").equalsIgnoreCase("ACTIVITY")){
				item.setType(HomeFeedItem.Type.ACTIVITY);
				item.setObject(getPersonActivityFromJson(itemJson.getJSONObject("activity")));
			} else if(itemJson.getString("type").equalsIgnoreCase("LINK")){
				item.setType(HomeFeedItem.Type.LINK);
				item.setObject(getHomeFeedLinkFromJson(itemJson.getJSONObject("link")));
			}else if(itemJson.getString("type").equalsIgnoreCase("EVENT")){
				item.setType(HomeFeedItem.Type.EVENT);
				item.setObject(getHomeFeedEventFromJson(itemJson.getJSONObject("event")));
			} else {
				// Unknown types get this value and no object.
				item.setType(HomeFeedItem.Type.UNFEFINED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Return a HomeFeedLink from his JSON
	 * @param json the JSON containing HomeFeedLink data 
	 * @return the parsed HomeFeedLink
	 */
	private static HomeFeedLink getHomeFeedLinkFromJson(JSONObject json) {
		// All six keys are required; the first missing one leaves it and the keys after it unset.
		HomeFeedLink link = new HomeFeedLink();
		
		try {
			link.setTitleIt(json.getString("title_it"));
			link.setTitleEn(json.getString("title_en"));
			link.setDescriptionIt(json.getString("description_it"));
			link.setDescriptionEn(json.getString("description_en"));
			link.setImageUrl(json.getString("img_file"));
			link.setPageUrl(json.getString("page_url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return link;
	}
	
	
	/**
	 * Return a Event from his JSON
	 * @param json the JSON containing Event data 
	 * @return the parsed Event
	 */
	private static Event getHomeFeedEventFromJson(JSONObject json) {
		// Same required text keys as a link, plus "img_logo" and an "activities" array parsed with
		// the activity list parser.
		Event event = new Event();
		
		try {
			event.setTitleIt(json.getString("title_it"));
			event.setTitleEn(json.getString("title_en"));
			event.setDescriptionIt(json.getString("description_it"));
			event.setDescriptionEn(json.getString("description_en"));
			event.setImageUrl(json.getString("img_file"));
			event.setLogoUrl(json.getString("img_logo"));
			event.setPageUrl(json.getString("page_url"));
			event.setActivities(getPersonsActivitiesFromJsonArray(json.getJSONArray("activities")));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return event;
	}
	
	
	/**
	 * Return a MeetingPagePrice from his JSON
	 * @param json the JSON containing MeetingPagePrice data 
	 * @return the parsed MeetingPagePrice
	 */
	public static MeetingPagePrice getMeetingPagePriceFromJson(JSONObject json){
		MeetingPagePrice meetingPagePrice = new MeetingPagePrice();
		
		try {
			// Logs the raw JSON at debug level before reading fields.
			Log.d("getMeetingPagePriceFromJson", "getMeetingPagePriceFromJson messageJson "+json.toString());
			
			// The first four keys are required; "ore" supplies the hours.
			meetingPagePrice.setExpPrice(json.getDouble("expPrice"));
			meetingPagePrice.setFinalPrice(json.getDouble("finalPrice"));
			meetingPagePrice.setFeePrice(json.getDouble("feePrice"));
			meetingPagePrice.setHours(json.getDouble("ore"));
			// walletUsed becomes NaN when absent and promoNote an empty string.
			meetingPagePrice.setWalletUsed(json.optDouble("walletUsed"));
			meetingPagePrice.setPromoNote(json.optString("promoNote"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return meetingPagePrice;
	}
	
	
	/**
	 * Return a City object from his JSON
	 * @param cityJson the JSON containing city data
	 * @return the parsed City
	 */
	public static City getCityFromJson(JSONObject cityJson){
		City city = new City();
		
		try {
			// Opposite preference to the person parser: "_id" wins over "id" when both are
			// present.
			if(cityJson.has("_id")){
				city.setId(cityJson.getString("_id"));
			} else if(cityJson.has("id")){
				city.setId(cityJson.getString("id"));
			}
			city.setName(cityJson.getString("name"));
			// Counts default to 0 when absent; name, image, latitude and longitude are required.
			city.setNumLocalFriends(cityJson.optInt("numLf", 0));
			city.setNumActivities(cityJson.optInt("numAct", 0));
			city.setImageUrl(cityJson.getString("img_file"));
			city.setLat(cityJson.getDouble("latitude"));
			city.setLon(cityJson.getDouble("longitude"));
			city.setCountry(cityJson.optString("country"));
			city.setDescription(cityJson.optString("description"));
			city.setKeywords(cityJson.optString("keywords"));
			city.setSeoUrl(cityJson.optString("seoUrl"));
			// Read as a string and parsed, so a number 12 becomes "12" and then 12, and an absent
			// key gives "0" and 0. A value such as 12.5 makes parseInt throw, leaving zoom or km,
			// and every field after it, unset.
			city.setZoom(Integer.parseInt(cityJson.optString("zoom", "0")));
			city.setKm(Integer.parseInt(cityJson.optString("km", "0")));
			// optBoolean without a fallback yields false when absent.
			city.setMacroarea(cityJson.optBoolean("macroarea"));
			city.setActive(cityJson.optBoolean("active"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return city;
	}
	
	
	/**
	 * Return a list of city from their JSONArray
	 * @param citiesJsonArray the JSONArray containing cities data
	 * @return the array of parsed City
	 */
	public static City[] getCitiesFromJsonArray(JSONArray citiesJsonArray){
		City[] citys;
		
		try {
			// Same pattern as the person array: a non-object element or null input gives an empty
			// array.
			citys = new City[citiesJsonArray.length()];
			for (int i = 0; i < citiesJsonArray.length(); i++) {
				citys[i] = getCityFromJson(citiesJsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			citys = new City[0];
		}
		
		return citys;
	}
	
	
	/**
	 * Return all the GooglePlace objects from the "predictions" array of a JSON object
	 * @param googlePlaceJson the JSON object containing the google place predictions
	 * @return the parsed GooglePlaces list
	 */
	public static ArrayList<GooglePlace> getGooglePlacesFromJsonObject(JSONObject googlePlaceJson){
		ArrayList<GooglePlace> googlePlaces;
		
		try {
			googlePlaces = new ArrayList<GooglePlace>();
			// Reads the "predictions" array; when it is missing the catch returns an empty list.
			JSONArray jPlaces = googlePlaceJson.getJSONArray("predictions");
			
			for (int i = 0; i < jPlaces.length(); i++) {
				googlePlaces.add(getGooglePlaceFromJson(jPlaces.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			googlePlaces = new ArrayList<GooglePlace>();
		}
		
		return googlePlaces;
	}

	/**
	 * Return a GooglePlace object from JSON
	 * @param googlePlaceJson the JSON containing GooglePlace data
	 * @return the parsed GooglePlace
	 */
	public static GooglePlace getGooglePlaceFromJson(JSONObject googlePlaceJson) {
		GooglePlace googlePlace = new GooglePlace();
		
		try {
			// The prediction's "description" becomes the place name; nothing else is read.
			googlePlace.setName(googlePlaceJson.getString("description"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return googlePlace;
	}

	/**
	 * Return a list of reviews from their JSONArray
	 * @param meetingReviewsJsonArray the JSONArray containing reviews data
	 * @return the list of parsed reviews
	 */
	public static ArrayList<MeetingReview> getMeetingReviewsFromJsonArray(
			JSONArray meetingReviewsJsonArray) {
		
		ArrayList<MeetingReview> reviews;
		
		try {
			// A non-object element or null input drops all reviews parsed so far and returns an
			// empty list.
			reviews = new ArrayList<MeetingReview>();
			for (int i = 0; i < meetingReviewsJsonArray.length(); i++) {
				reviews.add(getMeetingReviewFromJson(meetingReviewsJsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reviews = new ArrayList<MeetingReview>();
		}
		
		return reviews;
	}

	/**
	 * Return a MeetingReview object from his JSON
	 * @param meetingReviewJson the JSON containing MeetingReview data
	 * @return the parsed MeetingReview
	 */
	public static MeetingReview getMeetingReviewFromJson(JSONObject meetingReviewJson) {
		MeetingReview review = new MeetingReview();
		
		try {
			// The next keys are required in order; the first missing one leaves the rest of the
			// review unset.
			review.setToUserId(meetingReviewJson.getString("to"));
			review.setFromUserId(meetingReviewJson.getString("from"));
			review.setFromName(meetingReviewJson.getString("fromName"));
			review.setFromCity(meetingReviewJson.getString("fromCity"));
			review.setFromImageUrl((meetingReviewJson.getString("fromPhoto").startsWith("http")?"":"http:")+meetingReviewJson.getString("fromPhoto"));
			review.setComment(meetingReviewJson.getString("comment"));
			review.setMeetingid(meetingReviewJson.getString("meetingid"));
			// The creation date comes from the "$dt" string inside a nested "creationDate" object;
			// a missing object leaves every rating unset.
			review.setCreationDate(meetingReviewJson.getJSONObject("creationDate").getString("$dt"));
			// Ratings are optional; each absent one becomes NaN.
			review.setRating(meetingReviewJson.optDouble("rating"));
			review.setRateActivity(meetingReviewJson.optDouble("ratingActivity"));
			review.setRateActAuthenticity(meetingReviewJson.optDouble("rateActAuthenticity"));
			review.setRateActLFCompetence(meetingReviewJson.optDouble("rateActLFCompetence"));
			review.setRateLFEnthusiasm(meetingReviewJson.optDouble("rateLFEnthusiasm"));
			review.setRateLFEngagement(meetingReviewJson.optDouble("rateLFEngagement"));
			review.setRateLFReliability(meetingReviewJson.optDouble("rateLFReliability"));
			review.setRateGEnthusiasm(meetingReviewJson.optDouble("rateGEnthusiasm"));
			review.setRateGEngagement(meetingReviewJson.optDouble("rateGEngagement"));
			review.setRateGReliability(meetingReviewJson.optDouble("rateGReliability"));
			// Type falls back to an empty string and fromUsername to an empty string from
			// optString.
			review.setType(meetingReviewJson.optString("type", ""));
			review.setFromUsername(meetingReviewJson.optString("fromUsername"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return review;
	}
	
	
	
}
