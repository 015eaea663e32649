/*
 * The data and the work of the server stand-in (see AppServer): the tables of seed.json kept in
 * memory as JSON objects, and one method per endpoint computing the reply from them. Replies are
 * written in the JSON that the app's ParseDataUtil classes read. A null reply is "not found" (404);
 * a String reply is an error text sent as a bare JSON string with status 200.
 */
package server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	static final double SEARCH_KM = 50;		// searches by coordinates
	static final double FEED_KM = 100;		// home feed around a point
	static final double DEFAULT_HOURS = 1;	// price of a page with no activity chosen
	static final double FEE = 0.1;			// service fee on the experience price
	static final double DRIVING_MS = 6;		// car: faster than this is driving
	static final double WALKING_SD = 1;		// car: acceleration spread above this is walking

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> packets = new HashMap<String, List<JSONObject>>();
	final Map<String, String> gcmRegIds = new HashMap<String, String>();
	final Set<String> paypalPayments = new HashSet<String>();	// authorised by a test's own call
	private final Set<String> usedTokens = new HashSet<String>();
	private final StripeStandIn stripe;
	private int lastId = 100;

	Store(String seed, StripeStandIn stripe) throws JSONException {
		this.stripe = stripe;
		JSONObject json = new JSONObject(seed);
		for (Iterator<String> names = json.keys(); names.hasNext(); ) {
			String name = names.next();
			tables.put(name, list(json.getJSONArray(name)));
		}
	}

	Object answer(String path, Map<String, String> q, JSONObject body) throws JSONException {
		// After the meeting a confirmed page is due for review
		for (JSONObject page : filter("pages", "status", "CONFIRMED")) {
			Date date = parseDate(page.optString("date"));
			if (date != null && date.before(new Date()))
				page.put("status", "TOREVIEW");
		}
		switch (path) {
		// searches and reads
		case "api/search/localfriends":
			return array(q.containsKey("city") ? filter("users", "location", q.get("city"), "type", "LF")
					: near(filter("users", "type", "LF"), num(q, "lat"), num(q, "lng"), SEARCH_KM), this::person);
		case "api/search/activities":
			return array(q.containsKey("city") ? filter("activities", "placeName", q.get("city"))
					: near(table("activities"), num(q, "lat"), num(q, "lng"), SEARCH_KM), this::activity);
		case "api/activities/nearest":
			return array(near(table("activities"), num(q, "lat"), num(q, "lng"), Double.MAX_VALUE), this::activity);
		case "api/search/cities":
			return cities(q.get("q"));
		case "api/activities/get":
			JSONObject activity = find("activities", "id", q.get("id"));
			activity = activity != null ? activity : find("activities", "seoUrl", q.get("id"));
			return activity == null ? null : activity(activity);
		case "api/users/activities":
			return array(filter("activities", "username", q.get("user")), this::activity);
		case "api/users/lifestyles":
			return lifestyles(find("users", "id", q.get("user")));
		case "api/users/profile":
			JSONObject user = find("users", "usernameGMR", q.get("username"));
			user = user != null ? user : find("users", "id", q.get("username"));
			return user == null ? null : person(user);
		case "api/users/reviews":
			return array(filter("reviews", "to", q.get("user")), this::review);
		case "api/meetingpages/guest":
			return array(filter("pages", "guest", q.get("user"), "status", q.get("status")), this::page);
		case "api/meetingpages/all":
			List<JSONObject> all = filter("pages", "guest", q.get("user"));
			all.addAll(filter("pages", "insider", q.get("user")));
			return array(all, this::page);
		case "api/meetingpages/get":
			JSONObject page = find("pages", "id", q.get("id"));
			return page == null ? null : page(page);
		case "api/meetingpages/messages":
			return new JSONArray(filter("messages", "mp", q.get("id")));
		case "api/homefeed":
			return homeFeed(num(q, "lat"), num(q, "lng"));
		case "places/autocomplete/json":
			List<JSONObject> places = new ArrayList<JSONObject>();
			for (JSONObject place : table("places"))
				if (contains(place.getString("description"), q.get("input")))
					places.add(place);
			return new JSONObject().put("status", "OK").put("predictions", new JSONArray(places));
		// users
		case "api/login":
			return login(body);
		case "api/login/facebook":
		case "api/login/google":
			// There is no Facebook or Google to check the token with: any token of a known e-mail
			JSONObject known = find("users", "email", body.optString("email"));
			return known == null || body.optString("token").isEmpty() ? null : person(known);
		case "api/password/recover":
			return find("users", "email", body.optString("email")) == null ? null : Boolean.TRUE;
		case "api/register":
			return register(body);
		case "api/users/rate":
			return rate(body);
		case "api/users/gcm":
			if (find("users", "id", body.optString("userID")) == null)
				return null;
			gcmRegIds.put(body.getString("userID"), body.getString("regId"));
			return Boolean.TRUE;
		// meeting pages
		case "api/meetingpages/create":
			return create(body);
		case "api/meetingpages/delete":
			return table("pages").remove(find("pages", "id", body.optString("id"))) ? Boolean.TRUE : null;
		case "api/meetingpages/messages/send":
			if (find("pages", "id", body.optString("id")) == null)
				return null;
			table("messages").add(new JSONObject().put("id", newId("m")).put("mp", body.getString("id"))
					.put("userID", body.getString("userID")).put("message", body.getString("message"))
					.put("userImage", body.optString("userImage")));
			return Boolean.TRUE;
		case "api/meetingpages/activities/add":
		case "api/meetingpages/activities/remove":
			return changeActivities(body, path.endsWith("add"));
		case "api/meetingpages/price":
			return price(body);
		case "api/meetingpages/checkout":
			return checkout(body);
		case "api/meetingpages/confirm":
			return update(body, "CONFIRMED", "date", "where", "lat", "lng");
		case "api/meetingpages/refuse":
			return update(body, "REFUSED", "reason");
		// car
		case "ac/":
			packets(body.optString("uuid")).add(body);
			return new JSONObject();
		case "recommend/":
			return recommend(q);
		default:
			return null;
		}
	}

	private Object login(JSONObject body) throws JSONException {
		JSONObject user = find("users", "email", body.optString("email"));
		if (user == null)
			return "Unknown e-mail";
		if (!user.getString("password").equals(body.optString("password")))
			return "Wrong password";
		return person(user);
	}

	private Object register(JSONObject body) throws JSONException {
		if (find("users", "email", body.optString("email")) != null)
			return "Email already registered";
		if (find("users", "usernameGMR", body.optString("username")) != null)
			return "Username already registered";
		JSONObject user = new JSONObject().put("id", newId("u")).put("usernameGMR", body.getString("username"))
				.put("email", body.getString("email")).put("password", body.getString("password"))
				.put("name", body.getString("name")).put("surname", body.getString("surname"))
				.put("date_birth", body.optString("date_birth")).put("age", age(body.optString("date_birth")))
				.put("location", "").put("img_file", "")
				.put("online", true).put("rating", 0).put("lifestyles", new JSONArray()).put("languages", new JSONArray())
				.put("type", "GUEST");
		table("users").add(user);
		return person(user);
	}

	/** The guest's open page with this local friend, or a new one. */
	private Object create(JSONObject body) throws JSONException {
		JSONObject insider = find("users", "id", body.optString("insider"));
		if (find("users", "id", body.optString("guest")) == null || insider == null)
			return null;
		List<JSONObject> open = filter("pages", "guest", body.getString("guest"), "insider", body.getString("insider"), "status", "OPEN");
		if (!open.isEmpty())
			return page(open.get(0));
		JSONObject page = new JSONObject().put("id", newId("mp")).put("guest", body.getString("guest"))
				.put("insider", body.getString("insider")).put("status", "OPEN").put("activities", new JSONArray())
				.put("persons", 1).put("hours", 0).put("price", 0).put("priceLF", 0).put("when", "").put("date", "")
				.put("where", insider.getString("location"));
		table("pages").add(page);
		return page(page);
	}

	private Object changeActivities(JSONObject body, boolean add) throws JSONException {
		JSONObject page = find("pages", "id", body.optString("id"));
		String activity = body.optString("activity");
		if (page == null || find("activities", "id", activity) == null)
			return null;
		JSONArray chosen = new JSONArray();
		for (String id : strings(page.getJSONArray("activities")))
			if (!id.equals(activity))
				chosen.put(id);
		if (add)
			chosen.put(activity);
		page.put("activities", chosen);
		return Boolean.TRUE;
	}

	/**
	 * Experience price = the local friend's hourly price x hours (of the chosen activities, or
	 * DEFAULT_HOURS) x persons; the fee is FEE of it; a voucher takes its discount off the total.
	 * The page keeps the chosen activities' hours (0 for none), which the meet action checks.
	 */
	private Object price(JSONObject body) throws JSONException {
		JSONObject page = find("pages", "id", body.optString("id"));
		if (page == null)
			return null;
		String code = body.optString("voucher");
		JSONObject voucher = find("vouchers", "code", code);
		if (!code.isEmpty() && voucher == null)
			return "Invalid voucher";
		int persons = Math.max(1, body.optInt("persons", 1));
		JSONObject quote = quote(page, persons, voucher);
		page.put("persons", persons).put("hours", chosenHours(page)).put("priceLF", quote.getDouble("expPrice"))
				.put("price", quote.getDouble("finalPrice"));
		return quote;
	}

	/** The price reply for the page with these persons and voucher (null for none). */
	private JSONObject quote(JSONObject page, int persons, JSONObject voucher) throws JSONException {
		double hours = chosenHours(page);
		hours = hours > 0 ? hours : DEFAULT_HOURS;
		double expPrice = round(find("users", "id", page.getString("insider")).optDouble("price", 5) * hours * persons);
		double feePrice = round(expPrice * FEE);
		double discount = voucher == null ? 0 : Math.min(voucher.getDouble("discount"), expPrice + feePrice);
		double finalPrice = round(expPrice + feePrice - discount);
		return new JSONObject().put("expPrice", expPrice).put("feePrice", feePrice).put("finalPrice", finalPrice)
				.put("ore", hours).put("walletUsed", 0)
				.put("promoNote", voucher == null ? "" : String.format(Locale.US, "%s: -%.2f", voucher.getString("code"), discount));
	}

	/** The hours of the page's chosen activities, 0 for none. */
	private double chosenHours(JSONObject page) throws JSONException {
		double hours = 0;
		for (String id : strings(page.getJSONArray("activities")))
			hours += find("activities", "id", id).getDouble("hours");
		return hours;
	}

	/**
	 * Books the page as PAYED only when it is paid: STRIPE with a token that the Stripe stand-in
	 * issued and no checkout used yet, PAYPAL with a payment id that a test authorised, FREE when
	 * the price after the voucher is 0; a voucher must be one that the price call knows.
	 */
	private Object checkout(JSONObject body) throws JSONException {
		JSONObject page = find("pages", "id", body.optString("id"));
		if (page == null)
			return null;
		String code = body.optString("voucher"), authorization = body.optString("authorizationID");
		JSONObject voucher = find("vouchers", "code", code);
		if (!code.isEmpty() && voucher == null)
			return "Invalid voucher";
		boolean paid;
		switch (body.optString("paymentType")) {
		case "STRIPE":
			paid = stripe.tokens().contains(authorization) && usedTokens.add(authorization);
			break;
		case "PAYPAL":
			paid = paypalPayments.contains(authorization);
			break;
		case "FREE":
			paid = quote(page, Math.max(1, body.optInt("persons", 1)), voucher).getDouble("finalPrice") == 0;
			break;
		default:
			paid = false;
		}
		return paid ? update(body, "PAYED", "date", "persons", "authorizationID", "paymentType", "voucher") : "Payment not accepted";
	}

	/** Sets the page's status and copies the named fields of the request onto it ("date" also to "when"). */
	private Object update(JSONObject body, String status, String... fields) throws JSONException {
		JSONObject page = find("pages", "id", body.optString("id"));
		if (page == null)
			return null;
		page.put("status", status);
		for (String field : fields) {
			page.putOpt(field, body.opt(field));
			if (field.equals("date"))
				page.putOpt("when", body.opt(field));
		}
		return Boolean.TRUE;
	}

	/**
	 * Stores the review, updates the reviewed user's rating (mean of their reviews) and moves the
	 * page to TOREVIEW, or to FINISHED once both sides have rated. A side rates a page once.
	 */
	private Object rate(JSONObject body) throws JSONException {
		JSONObject page = find("pages", "id", body.optString("meetingid"));
		JSONObject to = find("users", "id", body.optString("to"));
		if (page == null || to == null)
			return null;
		String side = "LF".equals(body.optString("type")) ? "ratingLF" : "ratingG";
		if (page.has(side))
			return "This side has already rated this meeting";
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject review = new JSONObject(body.toString()).put("creationDate", new JSONObject().put("$dt", iso.format(new Date())));
		table("reviews").add(review);
		double sum = 0;
		List<JSONObject> reviews = filter("reviews", "to", to.getString("id"));
		for (JSONObject r : reviews)
			sum += r.getDouble("rating");
		to.put("rating", sum / reviews.size());
		page.put(side, body.getDouble("rating"));
		page.put("status", page.has("ratingLF") && page.has("ratingG") ? "FINISHED" : "TOREVIEW");
		return Boolean.TRUE;
	}

	/** Cities whose name contains the term, those starting with it first. */
	private JSONArray cities(String term) throws JSONException {
		final String prefix = term == null ? "" : term.toLowerCase(Locale.US);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject city : table("cities"))
			if (contains(city.getString("name"), prefix))
				found.add(city);
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				boolean aFirst = a.optString("name").toLowerCase(Locale.US).startsWith(prefix);
				boolean bFirst = b.optString("name").toLowerCase(Locale.US).startsWith(prefix);
				return aFirst == bFirst ? a.optString("name").compareTo(b.optString("name")) : aFirst ? -1 : 1;
			}
		});
		return array(found, this::city);
	}

	private JSONObject lifestyles(JSONObject user) throws JSONException {
		if (user == null)
			return null;
		JSONArray lifestyles = new JSONArray();
		for (String name : strings(user.getJSONArray("lifestyles")))
			lifestyles.put(find("lifestyles", "category", name));
		return new JSONObject().put("bio_it", user.optString("bio_it")).put("bio_en", user.optString("bio_en"))
				.put("lifestyles", lifestyles);
	}

	/** The feed items placed within FEED_KM of the point; an event when one of its activities is; every link. */
	private JSONArray homeFeed(double lat, double lng) throws JSONException {
		JSONArray feed = new JSONArray();
		for (JSONObject item : table("feed")) {
			String type = item.getString("type");
			JSONObject out = new JSONObject().put("type", type);
			if (type.equals("CITY") && isNear(find("cities", "_id", item.getString("city")), lat, lng)) {
				feed.put(out.put("city", city(find("cities", "_id", item.getString("city")))));
			} else if (type.equals("LF") && isNear(find("users", "id", item.getString("lf")), lat, lng)) {
				feed.put(out.put("lf", person(find("users", "id", item.getString("lf")))));
			} else if (type.equals("ACTIVITY") && isNear(find("activities", "id", item.getString("activity")), lat, lng)) {
				feed.put(out.put("activity", activity(find("activities", "id", item.getString("activity")))));
			} else if (type.equals("LINK")) {
				feed.put(out.put("link", item.getJSONObject("link")));
			} else if (type.equals("EVENT")) {
				JSONObject event = new JSONObject(item.getJSONObject("event").toString());
				List<JSONObject> activities = new ArrayList<JSONObject>();
				for (String id : strings(event.getJSONArray("activities")))
					activities.add(find("activities", "id", id));
				if (!near(activities, lat, lng, FEED_KM).isEmpty())
					feed.put(out.put("event", event.put("activities", array(activities, this::activity))));
			}
		}
		return feed;
	}

	/**
	 * Car: the activity recognised from the device's packets (driving when its locations moved
	 * faster than DRIVING_MS, walking when the acceleration magnitude spreads more than WALKING_SD,
	 * else still) and the poi_num activities nearest the point. An unknown device gets neither.
	 */
	private JSONObject recommend(Map<String, String> q) throws JSONException {
		JSONObject reply = new JSONObject().put("activity", "").put("activities", new JSONArray());
		List<JSONObject> sent = packets.get(q.get("uuid"));
		if (sent == null)
			return reply;
		List<JSONObject> locations = new ArrayList<JSONObject>();
		List<Double> magnitudes = new ArrayList<Double>();
		double mean = 0;
		for (JSONObject packet : sent) {
			locations.addAll(list(packet.optJSONArray("location")));
			for (JSONObject a : list(packet.optJSONArray("acceleration"))) {
				double x = a.getDouble("x"), y = a.getDouble("y"), z = a.getDouble("z");
				magnitudes.add(Math.sqrt(x * x + y * y + z * z));
				mean += magnitudes.get(magnitudes.size() - 1);
			}
		}
		mean = magnitudes.isEmpty() ? 0 : mean / magnitudes.size();
		double variance = 0;
		for (double m : magnitudes)
			variance += (m - mean) * (m - mean);
		double spread = magnitudes.isEmpty() ? 0 : Math.sqrt(variance / magnitudes.size());
		String activity = spread > WALKING_SD ? "walking" : "still";
		if (locations.size() > 1) {
			JSONObject first = locations.get(0), last = locations.get(locations.size() - 1);
			double seconds = (last.getLong("timestamp") - first.getLong("timestamp")) / 1000.0;
			double meters = km(first.getDouble("lat"), first.getDouble("lon"), last.getDouble("lat"), last.getDouble("lon")) * 1000;
			if (seconds > 0 && meters / seconds > DRIVING_MS)
				activity = "driving";
		}
		List<JSONObject> nearest = near(table("activities"), num(q, "lat"), num(q, "lon"), Double.MAX_VALUE);
		int count = Math.min(nearest.size(), q.containsKey("poi_num") ? Integer.parseInt(q.get("poi_num")) : 5);
		return reply.put("activity", activity).put("activities", array(nearest.subList(0, count), this::activity));
	}

	// Rendering in the app's JSON

	private interface Render {
		JSONObject apply(JSONObject row) throws JSONException;
	}

	private static JSONArray array(List<JSONObject> rows, Render render) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows)
			array.put(render.apply(row));
		return array;
	}

	private JSONObject person(JSONObject user) throws JSONException {
		JSONObject person = new JSONObject(user.toString());
		person.remove("password");
		person.remove("bio_it");
		person.remove("bio_en");
		return person;
	}

	/** The activity with its owner's name and photo. */
	private JSONObject activity(JSONObject activity) throws JSONException {
		JSONObject owner = find("users", "id", activity.optString("username"));
		return new JSONObject(activity.toString()).put("nameUser", owner == null ? "" : owner.optString("name"))
				.put("userProfilePhoto", owner == null ? "" : owner.optString("img_file"));
	}

	/** The city with its counts of local friends and activities. */
	private JSONObject city(JSONObject city) throws JSONException {
		String name = city.getString("name");
		return new JSONObject(city.toString()).put("numLf", filter("users", "location", name, "type", "LF").size())
				.put("numAct", filter("activities", "placeName", name).size());
	}

	private JSONObject page(JSONObject page) throws JSONException {
		List<JSONObject> activities = new ArrayList<JSONObject>();
		for (String id : strings(page.getJSONArray("activities")))
			activities.add(find("activities", "id", id));
		return new JSONObject(page.toString()).put("guest", person(find("users", "id", page.getString("guest"))))
				.put("insider", person(find("users", "id", page.getString("insider")))).put("activities", array(activities, this::activity))
				.put("date", replyDate(page.optString("date")));
	}

	/** A date stored as the app sends it ("yyyy-MM-dd'T'HH:mm'Z'", UTC) in the reply format "yyyy-MM-dd'T'HH:mm:ssZ"; "" stays "". */
	private static String replyDate(String date) {
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsed = parseDate(date);
		return parsed == null ? date : out.format(parsed);
	}

	/** A date stored as the app sends it ("yyyy-MM-dd'T'HH:mm'Z'", UTC), or null. */
	private static Date parseDate(String date) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			return in.parse(date);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/** Whole years from a birth date as registration sends it ("dd/MM/yyyy") to today; 0 when it can't be read. */
	private static int age(String dateBirth) {
		try {
			return Period.between(LocalDate.parse(dateBirth, DateTimeFormatter.ofPattern("dd/MM/yyyy")), LocalDate.now()).getYears();
		} catch (java.time.DateTimeException e) {
			return 0;
		}
	}

	/** The review with its author's name, city, photo and username. */
	private JSONObject review(JSONObject review) throws JSONException {
		JSONObject from = find("users", "id", review.getString("from"));
		return new JSONObject(review.toString()).put("fromName", from.getString("name") + " " + from.getString("surname"))
				.put("fromCity", from.getString("location")).put("fromPhoto", from.getString("img_file"))
				.put("fromUsername", from.getString("usernameGMR"));
	}

	// Store access

	List<JSONObject> table(String name) {
		if (!tables.containsKey(name))
			tables.put(name, new ArrayList<JSONObject>());
		return tables.get(name);
	}

	List<JSONObject> packets(String uuid) {
		if (!packets.containsKey(uuid))
			packets.put(uuid, new ArrayList<JSONObject>());
		return packets.get(uuid);
	}

	/** The rows whose fields equal (ignoring case) the given values: name, value, name, value... */
	List<JSONObject> filter(String table, String... namesAndValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		rows:
		for (JSONObject row : table(table)) {
			for (int i = 0; i < namesAndValues.length; i += 2)
				if (!row.optString(namesAndValues[i]).equalsIgnoreCase(namesAndValues[i + 1]))
					continue rows;
			found.add(row);
		}
		return found;
	}

	JSONObject find(String table, String name, String value) {
		List<JSONObject> found = filter(table, name, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private String newId(String prefix) {
		return prefix + (++lastId);
	}

	/** The items within maxKm of the point, nearest first. */
	private static List<JSONObject> near(List<JSONObject> items, final double lat, final double lng, double maxKm) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : items)
			if (item != null && distance(item, lat, lng) <= maxKm)
				found.add(item);
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
			}
		});
		return found;
	}

	private static boolean isNear(JSONObject item, double lat, double lng) {
		return item != null && distance(item, lat, lng) <= FEED_KM;
	}

	/** Km from the point to a city ("latitude"/"longitude") or a user or activity ("latlng"); no position is infinitely far. */
	private static double distance(JSONObject item, double lat, double lng) {
		JSONObject latlng = item.optJSONObject("latlng");
		if (latlng != null)
			return km(latlng.optDouble("lat"), latlng.optDouble("long"), lat, lng);
		return item.has("latitude") ? km(item.optDouble("latitude"), item.optDouble("longitude"), lat, lng) : Double.MAX_VALUE;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double num(Map<String, String> q, String name) {
		return Double.parseDouble(q.get(name));
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static boolean contains(String text, String part) {
		return part != null && text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.optString(i));
		return list;
	}
}
